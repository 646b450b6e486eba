/*
 * Holds a name and phone number that are fixed at construction. builder() returns an empty builder
 * whose setters return the builder for chaining, and Lombok generates the builder's no-argument
 * constructor and its toString.
 */
package com.seltavel.cloud;

import lombok.NoArgsConstructor;
import lombok.ToString;

public class UserInfo {
   private final String name;
   private final String phoneNumber;

   protected UserInfo(String name, String phoneNumber) {
      this.name = name;
      this.phoneNumber = phoneNumber;
   }

   public static UserInfo.UserInfoBuilder builder() {
      return new UserInfo.UserInfoBuilder();
   }

   public String getName() {
      return this.name;
   }

   public String getPhoneNumber() {
      return this.phoneNumber;
   }

   @NoArgsConstructor
   @ToString
   public static class UserInfoBuilder {
      private String name;
      private String phoneNumber;

      public UserInfo.UserInfoBuilder name(String name) {
         this.name = name;
         return this;
      }

      public UserInfo.UserInfoBuilder phoneNumber(String phoneNumber) {
         this.phoneNumber = phoneNumber;
         return this;
      }
   }
}
