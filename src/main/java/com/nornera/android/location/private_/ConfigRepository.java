/*
 * Serves the configuration through one getter, which in this code always returns null, so every
 * caller must handle null.
 */
package com.nornera.android.location.private_;

/**
 * Holds the service configuration. Configurations come from the SDK's configuration server, which
 * is not part of this app, so none is held and the defaults apply.
 */
public class ConfigRepository
{
    /**
     * @return the configuration, or null while none has arrived
     */
    public ServiceConfig getServiceConfig()
    {
        return null;
    }
}
