/*
 * Serves the location component's network and lookup needs. It resolves coordinates to addresses
 * through a cache and the reverse geocoder, posts visit events, downloads place URLs and queries
 * geofences. Each network call is an anonymous Request handed to RequestExecutor. The request's
 * buildRequest validates its input, builds the HttpRequest and passes it through applyConfig;
 * parseResponse turns the bytes into a result, and onOverview forwards request statistics to the
 * event tracker. fetchPlaces alone runs asynchronously and combines several completions into one
 * callback. The address cache is static, so all instances share it.
 */
package com.nornera.android.location;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;

import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.Callback;
import com.nornera.android.core.private_.ConnectivityUtils;
import com.nornera.android.core.private_.ErrorHandlers;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.core.private_.HttpPostRequest;
import com.nornera.android.core.private_.HttpRequest;
import com.nornera.android.core.private_.JsonUtils;
import com.nornera.android.core.private_.NoConnectionException;
import com.nornera.android.core.private_.QueuedRequest;
import com.nornera.android.core.private_.Request;
import com.nornera.android.core.private_.RequestConfig;
import com.nornera.android.core.private_.RequestExecutor;
import com.nornera.android.core.private_.RequestLogger;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.private_.RequestTask;
import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.ValueHolder;
import com.nornera.android.location.exception.LocationException;
import com.nornera.android.location.exception.VisitResultException;
import com.nornera.android.location.geofencing.GeofenceRequest;
import com.nornera.android.location.geofencing.GeofenceResponse;
import com.nornera.android.location.models.SerializableAddress;
import com.nornera.android.location.private_.AddressCache;
import com.nornera.android.location.private_.Endpoints;
import com.nornera.android.location.private_.IdentificationStore;
import com.nornera.android.location.private_.LocationPreconditions;
import com.nornera.android.location.private_.LocationRequestLogger;
import com.nornera.android.location.private_.LogCategories;
import com.nornera.android.location.private_.ReverseGeocoder;
import com.nornera.android.location.private_.ServiceLocator;
import com.nornera.android.location.private_.VisitEvent;
import com.nornera.android.location.private_.VisitRequestBodies;
import com.nornera.android.location.private_.VisitResult;
import com.nornera.android.location.private_.VisitResultParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequester
        implements LocationProvider
{

    //region Properties
    private static final String TAG = LogHelper.getTag(LocationRequester.class);

    /**
     * Static, but the constructor assigns it, so each new LocationRequester replaces the cache
     * that every instance shares.
     */
    private static AddressCache cache;

    private final RequestConfig config;
    private final RequestLogger requestLogger;
    private final ErrorHandlers handler;

    //endregion

    //region – Constructor

    public LocationRequester(Context context, RequestConfig config,
                             Logger applicationLogger)
    {
        AppContextHolder.setContext(context);
        this.handler = new ErrorHandlers();
        // Only findGeofence and the fetchPlaces requests are given these handlers. getLocationInfo
        // and saveLocations use the Request constructor that takes no handlers.
        this.handler.add(LocationException.ERROR_HANDLER);
        this.cache = new AddressCache();
        this.config = config;
        this.requestLogger = new LocationRequestLogger(applicationLogger, LogCategories.REQUEST, TAG);
    }

    //endregion

    //region – Public methods

    @Nullable
    @Override
    public SerializableAddress getAddress(final double latitude, final double longitude)
    {
        // A cache hit skips the geocoder. Only non-null geocoder results are stored, so a failed
        // lookup is retried on the next call and returns null.
        SerializableAddress result = cache.get(latitude, longitude);
        if (result != null) return result;
        Context context = AppContextHolder.getContext();
        Address address = ReverseGeocoder.getAddress(context, latitude, longitude);
        if (address != null)
        {
            result = new SerializableAddress(address);
            cache.put(result, latitude, longitude);
        }
        return result;
    }

    @Nullable
    @Override
    public VisitResult getLocationInfo(final VisitEvent locationInfo)
            throws NorneRaException
    {
        // parseResponse yields a builder rather than a finished VisitResult, so the visit from the
        // input event can be attached after parsing.
        VisitResult.Builder locationInfoResult = RequestExecutor.execute(new Request<VisitResult.Builder>()
        {
            @Override
            public VisitResult.Builder parseResponse(final byte[] responseData)
                    throws Throwable
            {
                try
                {
                    // If parsing gives null JSON, the builder is null and getLocationInfo returns
                    // null. Malformed JSON is rethrown as VisitResultException with the cause
                    // kept.
                    JSONObject json = JsonUtils.Parser.parse(responseData);
                    return json != null
                            ? new VisitResultParser().parse(json)
                            : null;
                }
                catch (JSONException e)
                {
                    throw new VisitResultException("Invalid JSON received", e);
                }
            }

            @Override
            public HttpRequest buildRequest()
                    throws Throwable
            {
                // The event and the stored authentication id are checked before the request is
                // built, so a missing id fails here without sending anything.
                Validator.notNull(locationInfo, "Visit Event");
                Validator.authenticationIdAccess(IdentificationStore.getAuthenticationId(AppContextHolder.getContext()));
                HttpRequest request = new HttpRequest(AppContextHolder.getContext(), Endpoints.visitUrl());
                request.addHeader("Content-Type", "application/json");
                request.setBody(VisitRequestBodies.fromEvent(AppContextHolder.getContext(), locationInfo));
                applyConfig(request);
                return request;
            }

            @Override
            public void onOverview(final RequestOverview overview)
            {
                forwardOverview(overview);
            }
        });
        // The visit from the caller's event, not one from the server, goes into the built result.
        return locationInfoResult != null
                ? locationInfoResult.withVisit(locationInfo.getVisit()).build()
                : null;
    }

    @Override
    public void saveLocations(final Collection<VisitEvent> locations)
            throws NorneRaException
    {
        RequestExecutor.execute(new Request<Void>()
        {
            @Override
            public Void parseResponse(final byte[] responseData)
                    throws Throwable
            {
                // The response body is ignored; for this call only success or failure of the
                // request matters.
                return null;
            }

            @Override
            public HttpRequest buildRequest()
                    throws Throwable
            {
                Validator.notNull(locations, "Visit Event");
                Validator.authenticationIdAccess(IdentificationStore.getAuthenticationId(AppContextHolder.getContext()));
                HttpRequest request = new HttpRequest(AppContextHolder.getContext(), Endpoints.visitsUrl());
                request.addHeader("Content-Type", "application/json");
                // All events are serialized into a single body and sent to the plural visits
                // endpoint in one request.
                request.setBody(VisitRequestBodies.fromEvents(AppContextHolder.getContext(), locations));
                applyConfig(request);
                return request;
            }

            @Override
            public void onOverview(final RequestOverview overview)
            {
                forwardOverview(overview);
            }
        });
    }

    @Override
    public List<RequestTask> fetchPlaces(final Collection<String> placeUrls,
                                         final Callback<Void> callback)
    {

        // Counts completions still outstanding. With three URLs it starts at 3, and the callback
        // fires on whichever completion brings it to 0.
        final AtomicInteger counter = new AtomicInteger(placeUrls.size());
        final ValueHolder<NorneRaException> error = new ValueHolder<>();
        List<RequestTask> result = new ArrayList<>();
        Context context = AppContextHolder.getContext();
        // When offline, no request is made. The NoConnectionException goes to the callback through
        // ThreadUtils.post instead of inside this call, and an empty task list is returned.
        if (!ConnectivityUtils.isConnected(context))
        {
            ThreadUtils.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (callback != null)
                    {
                        callback.onError(new NoConnectionException());
                    }
                }
            });
            return new ArrayList<>();
        }

        // If the collection is empty while connected, the loop starts nothing and the counter
        // never reaches 0, so the callback is never called.
        for (final String placeUrl : placeUrls)
        {
            result.add(RequestTask.from(RequestExecutor.executeAsync(new QueuedRequest<Void>(handler)
            {

                @Override
                public Void parseResponse(final byte[] responseData)
                        throws Throwable
                {
                    return null;
                }

                @Override
                public HttpRequest buildRequest()
                        throws Throwable
                {
                    Validator.notNull(placeUrl, "Register url");
                    HttpRequest request = new HttpRequest(AppContextHolder.getContext(), placeUrl);
                    applyConfig(request);
                    return request;
                }

                @Override
                public void onOverview(final RequestOverview overview)
                {
                    forwardOverview(overview);
                }

            }, new Callback<Void>()
            {
                @Override
                public void onSuccess(final Void result)
                {
                    // Example with three URLs where the second fails: its onError stores the error
                    // and the counter drops to 1. When the third succeeds, the counter reaches 0
                    // here, the stored error is found and onError is called instead of onSuccess.
                    if (callback != null && counter.decrementAndGet() == 0)
                    {
                        NorneRaException err = error.get();
                        if (err == null)
                        {
                            callback.onSuccess(null);
                        } else
                        {
                            callback.onError(err);
                        }
                    }
                }

                @Override
                public void onError(final NorneRaException e)
                {
                    if (callback != null)
                    {
                        // The error is stored before the decrement, so a later success that
                        // finishes the batch still reports it. If several requests fail, the last
                        // one stored wins.
                        error.set(e);
                    }
                    // When the failing request is the last to finish, its own exception is
                    // reported directly. With a null callback the counter is never decremented,
                    // which has no effect because nothing would be notified.
                    if (callback != null && counter.decrementAndGet() == 0)
                    {
                        callback.onError(e);
                    }
                }
            })));

        }
        return result;
    }


    @Override
    public GeofenceResponse findGeofence(final GeofenceRequest geofenceRequest)
            throws NorneRaException
    {
        return RequestExecutor.execute(new Request<GeofenceResponse>(handler)
        {
            @Override
            public GeofenceResponse parseResponse(final byte[] responseData)
                    throws Throwable
            {
                return GeofenceResponse.fromJson(JsonUtils.Parser.parse(responseData));
            }

            @Override
            public HttpRequest buildRequest()
                    throws Throwable
            {
                // Location preconditions are checked before the POST is built. The app id is added
                // as a request parameter next to the JSON body.
                LocationPreconditions.check(AppContextHolder.getContext());
                HttpPostRequest request = new HttpPostRequest(AppContextHolder.getContext(), Endpoints.geofencesUrl());
                request.setBody(geofenceRequest.toJson(AppContextHolder.getContext()));
                request.addParameter("app_id", IdentificationStore.getAppId(AppContextHolder.getContext()));
                applyConfig(request);
                return request;
            }

            @Override
            public void onOverview(final RequestOverview overview)
            {
                forwardOverview(overview);
            }

        });

    }

    //endregion


    //region – Private methods

    private void forwardOverview(final RequestOverview overview)
    {
        // Every request made here reports its overview to the shared event tracker from
        // ServiceLocator.
        ServiceLocator.getEventTracker().trackOverview(overview);
    }

    private void applyConfig(final HttpRequest request)
    {
        // Skipped when there is no config or it is disabled; otherwise the config may change the
        // request and logs through the location request logger.
        if (config != null && config.isEnabled())
        {
            config.apply(request, requestLogger);
        }
    }

    //endregion

}
