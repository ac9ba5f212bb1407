package com.google.gson.jpush.internal.a;

final class ExactTypeAdapterFactory implements com.google.gson.jpush.am {
   private static final String[] STRINGS;
   final Class type;
   final com.google.gson.jpush.al typeAdapter;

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

   ExactTypeAdapterFactory(Class type, com.google.gson.jpush.al typeAdapter) {
      this.type = type;
      this.typeAdapter = typeAdapter;
   }

   @Override
   public final <T> com.google.gson.jpush.al<T> a(com.google.gson.jpush.k gson, com.google.gson.jpush.a.a<T> typeToken) {
      return typeToken.a() == this.type ? this.typeAdapter : null;
   }

   @Override
   public final String toString() {
      StringBuilder builder = (new StringBuilder(STRINGS[1])).append(this.type.getName());
      String separator = STRINGS[0];
      return builder.append(separator).append(this.typeAdapter).append("").toString();
   }
}
