/*
 * Exposes the InstallResult constructor as a reusable function value.
 */
package com.brirovio.accept.internal

object ClientConstructorReference2 {

    val instance = ::InstallResult
}
