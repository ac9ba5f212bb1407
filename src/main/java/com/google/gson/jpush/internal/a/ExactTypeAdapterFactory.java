/*
 * Supplies one fixed TypeAdapter to Gson for exactly one raw class. create hands back the stored
 * adapter when a requested token's raw type is that class, and null otherwise, which lets Gson
 * move on to its other factories. toString builds a description from the two STRINGS entries, the
 * class name and the adapter.
 */
package com.google.gson.jpush.internal.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

final class ExactTypeAdapterFactory implements TypeAdapterFactory {
   /**
    * Filled once by the static initializer below and read only by toString, as prefix (index 1)
    * and separator (index 0).
    */
   private static final String[] STRINGS;
   final Class type;
   final TypeAdapter typeAdapter;

   static {
      String[] strings = new String[2];
      String[] encoded = new String[] {"", ""};
      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();
         // each character is XOR-ed with a key that repeats every five characters
         for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
               key = 14;
               break;
            case 1:
               key = 6;
               break;
            case 2:
               key = 42;
               break;
            case 3:
               key = 97;
               break;
            default:
               key = 57;
               break;
            }
            chars[i] = (char) (key ^ chars[i]);
         }
         strings[index] = new String(chars).intern();
      }
      STRINGS = strings;
   }

   ExactTypeAdapterFactory(Class type, TypeAdapter typeAdapter) {
      this.type = type;
      this.typeAdapter = typeAdapter;
   }

   @Override
   public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // The comparison is by identity, so a subclass of type gets null. Generic arguments play no
      // part because getRawType drops them: a token for List<String> matches when type is List.
      return typeToken.getRawType() == this.type ? this.typeAdapter : null;
   }

   @Override
   public final String toString() {
      // The result is prefix, class name, separator, then whatever the adapter's own toString
      // returns.
      StringBuilder builder = (new StringBuilder(STRINGS[1])).append(this.type.getName());
      String separator = STRINGS[0];
      return builder.append(separator).append(this.typeAdapter).append("").toString();
   }
}
