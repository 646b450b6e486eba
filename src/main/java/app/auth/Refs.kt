package app.auth

import kotlin.jvm.internal.Ref

/** The holder that the Java job bodies take their values in (the decompiled form of a captured var). */
internal fun <T> objectRef(value: T): Ref.ObjectRef<T> = Ref.ObjectRef<T>().also { it.element = value }
