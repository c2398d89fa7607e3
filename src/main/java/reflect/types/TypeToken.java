/*
 * Captures a full generic type at runtime, either from the type argument of an anonymous subclass
 * or from a Type passed in. Both constructors canonicalize the type with Gson's $Gson$Types
 * helpers and cache its raw class and hash code; equals and toString also defer to those helpers.
 */
package reflect.types;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
   
   public final Type type;
   public final Class<? super T> rawType;
   public final int typeHash;

   /**
    * Must be used in the following way: 
    * <pre>
    * new TypeToken<String>(){};
    * </pre>
    */
   public TypeToken() {
      Type superclass = getClass().getGenericSuperclass();
      // A plain Class superclass means no type argument was captured, as with new
      // TypeToken<String>() written without braces, so construction fails.
      if (superclass instanceof Class) {
         throw new RuntimeException("Missing type parameter.");
      }
      // For new TypeToken<List<String>>(){} the first actual type argument is List<String>, which
      // is then canonicalized.
      this.type = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
      this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
      // Computed once here and returned as is by hashCode.
      this.typeHash = type.hashCode();
   }

   public TypeToken(Type type) {
      // Calling getClass() throws NullPointerException on a null type before any other work.
      type.getClass();
      this.type = $Gson$Types.canonicalize(type);
      this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
      this.typeHash = this.type.hashCode();
   }

   @Override
   public final boolean equals(Object o) {
      return o instanceof TypeToken && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
   }

   @Override
   public final int hashCode() {
      return typeHash;
   }

   @Override
   public final String toString() {
      return $Gson$Types.typeToString(type);
   }
}
