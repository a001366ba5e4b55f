// Stand-in for the AdBuddiz SDK's log levels (Purple Brain's ad network library, not here).
package com.purplebrain.adbuddiz.sdk;

public enum AdBuddizLogLevel { Info, Error, Silent }
