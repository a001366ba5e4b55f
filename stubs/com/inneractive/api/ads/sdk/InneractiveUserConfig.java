// Stand-in for the Inneractive SDK's user targeting settings (an ad network's library, not here);
// a request names the settings that were given.
package com.inneractive.api.ads.sdk;

public class InneractiveUserConfig {
  /** Indexed by the Unity side's int, so the order is that of its C# enum. */
  public enum Gender { MALE, FEMALE }

  int age;
  Gender gender;
  String zipCode;

  public InneractiveUserConfig setAge(int age) {
    this.age = age;
    return this;
  }

  public InneractiveUserConfig setGender(Gender gender) {
    this.gender = gender;
    return this;
  }

  public InneractiveUserConfig setZipCode(String zipCode) {
    this.zipCode = zipCode;
    return this;
  }

  @Override public String toString() {
    return "age " + (age > 0 ? age : "-") + ", gender " + (gender != null ? gender : "-")
        + ", zip " + (zipCode != null ? zipCode : "-");
  }
}
