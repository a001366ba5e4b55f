/*
 * Request states that AdRegistrationManager keeps for each registration URL.
 */
package com.nornera.android.ads.private_;

enum RegistrationState
{
    REGISTERED, UNREGISTERED, REGISTERING, FAILURE
}
