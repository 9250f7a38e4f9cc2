/*
 * Immutable holder carrying one Ktor TypeInfo value, set once at construction.
 */
package com.brirovio.accept.internal;

import io.ktor.util.reflect.TypeInfo;

public final class TypeInfoHolder {
   public final TypeInfo typeInfo;

   public TypeInfoHolder(TypeInfo typeInfo) {
      this.typeInfo = typeInfo;
   }
}
