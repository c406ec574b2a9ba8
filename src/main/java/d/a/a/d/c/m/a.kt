package d.a.a.d.c.m

import android.content.Context

/** A navigator. */
interface a

class b(context: Context) : a
