/*
 * Immutable value pairing an error code with a request type code, created only through the static
 * factories. getErrorMessage and getRequestTypeName map the codes to readable names for toString.
 * Codes with no case, including the zeros from the private no-argument constructor, read as
 * "Unknown error" and "Unknown".
 */
package com.nornera.android.location;

public class ServiceError
{
    private int error;
    private int requestType;

    private ServiceError()
    {
        error = 0;
        requestType = 0;
    }

    private ServiceError(int error, int requestType)
    {
        this.error = error;
        this.requestType = requestType;
    }

    public String getErrorMessage()
    {
        String errorMessage;
        switch (error)
        {
            case 1:
                errorMessage = "Timeout";
                break;
            case 2:
                errorMessage = "Service Unavailable";
                break;
            case 3:
                errorMessage = "External API error";
                break;
            default:
                errorMessage = "Unknown error";
        }
        return errorMessage;
    }

    private String getRequestTypeName()
    {
        String requestTypeName;
        switch (requestType)
        {
            case 4:
                requestTypeName = "Wifi";
                break;
            case 5:
                requestTypeName = "Gps";
                break;
            case 6:
                requestTypeName = "Geofencing";
                break;
            default:
                requestTypeName = "Unknown";
        }
        return requestTypeName;
    }

    public int getError()
    {
        return error;
    }

    public int getRequestType()
    {
        return requestType;
    }

    public static ServiceError withTimeout(int requestType)
    {
        return new ServiceError(1, requestType);
    }

    public static ServiceError withUnavailable(int requestType)
    {
        return new ServiceError(2, requestType);
    }

    public static ServiceError externalApiError()
    {
        // Always pairs error 3 with request type 6, which getRequestTypeName names "Geofencing".
        return new ServiceError(3, 6);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        ServiceError that = (ServiceError) o;
        if (error != that.error)
            return false;
        // Two errors are equal only when both codes match. Request type takes part, so a timeout
        // for Wifi differs from a timeout for Gps.
        return requestType == that.requestType;
    }

    @Override
    public int hashCode()
    {
        int result = error;
        // Example: withTimeout(5) gives 31 * 1 + 5 = 36. It uses the same two fields as equals, so
        // equal errors hash alike.
        result = 31 * result + requestType;
        return result;
    }

    @Override
    public String toString()
    {
        return "ServiceError{" +
                "error=" + getErrorMessage() +
                ", requestType=" + getRequestTypeName() +
                '}';
    }
}
