/*
 * Loads ad configuration, text, images and plain URL hits over the network, and keeps images and
 * text in disk caches. Each public method wraps an anonymous request object: buildRequest
 * assembles the Request, decode turns the response bytes into the result type, and handleOverview
 * passes request statistics to the shared Reporter. Most builders also hand their Request to an
 * optional RequestDispatcher through enqueue. fetchText lets calls for the same URL share one
 * running task through pendingRequests, which is guarded by lock, and PendingRequestCallback
 * delivers the one result to every waiting callback. The constructor must run first, because it
 * stores the context that every builder reads back from AppContextHolder.
 */
package com.nornera.android.ads.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.widget.ImageView;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdsInitializer;
import com.nornera.android.ads.private_.ConfigRequest;
import com.nornera.android.ads.private_.DefaultEventLogger;
import com.nornera.android.ads.private_.Endpoints;
import com.nornera.android.ads.private_.Reporter;
import com.nornera.android.core.AppContextHolder;
import com.nornera.android.core.log.LogHelper;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.private_.AdRequest;
import com.nornera.android.core.private_.BaseRequest;
import com.nornera.android.core.private_.ByteRequest;
import com.nornera.android.core.private_.Callback;
import com.nornera.android.core.private_.CacheStrategy;
import com.nornera.android.core.private_.DiskCache;
import com.nornera.android.core.private_.EventLogger;
import com.nornera.android.core.private_.NorneRaException;
import com.nornera.android.core.private_.HeaderUtils;
import com.nornera.android.core.private_.NetworkUtils;
import com.nornera.android.core.private_.NoNetworkException;
import com.nornera.android.core.private_.Request;
import com.nornera.android.core.private_.RequestDispatcher;
import com.nornera.android.core.private_.RequestOverview;
import com.nornera.android.core.private_.RequestQueue;
import com.nornera.android.core.private_.RequestTask;
import com.nornera.android.core.private_.ResponseException;
import com.nornera.android.core.private_.ResponseFuture;
import com.nornera.android.core.private_.TaskFactory;
import com.nornera.android.core.private_.Token;
import com.nornera.android.core.private_.TokenProvider;
import com.nornera.android.core.util.BitmapDecoder;
import com.nornera.android.core.util.ErrorHolder;
import com.nornera.android.core.util.ThreadUtils;
import com.nornera.android.core.util.Validator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class RemoteResourceCache implements AdsDataLoader
{

  @SuppressWarnings("unused")
  private static final String TAG = LogHelper.getTag(AdsDataLoader.class);

  // 30 days in milliseconds
  private static final long ITEM_EXPIRATION = 2592000000L;
  private static final long DEFAULT_CACHE_SIZE = 20971520L; // 20MB

  @VisibleForTesting
  public DiskCache generalCache;

  @VisibleForTesting
  public DiskCache fileCache;

  /**
   * Created on the first fetchText call only when storage permission is granted. It stays null
   * otherwise, and fetchText then caches into fileCache instead.
   */
  private DiskCache sharedCache;

  /**
   * Maps a URL to the future of its running fetchText task. fetchWithCache adds entries and
   * PendingRequestCallback removes them when the task finishes, so an entry exists only while that
   * URL's fetch is in flight.
   */
  private ConcurrentHashMap<String, ResponseFuture> pendingRequests;

  private final RequestQueue requestQueue;
  /**
   * Guards the check, insert and callback registration in fetchWithCache and the removal in
   * PendingRequestCallback, so these compound steps cannot interleave even though the map itself
   * is concurrent.
   */
  private final Object lock;
  /**
   * May be null; enqueue then skips dispatching.
   */
  private final RequestDispatcher requestDispatcher;

  private final EventLogger eventLogger;

  public RemoteResourceCache(@NonNull Context context,
                             @NonNull NorneRaOptions options,
                             RequestDispatcher requestDispatcher,
                             Logger logger)
  {
    // Stored before anything else because every request builder and permission check below reads
    // the context back from AppContextHolder rather than from a field.
    AppContextHolder.setContext(context);
    this.requestDispatcher = requestDispatcher;
    // The general cache gets no expiration argument, unlike the file and shared caches, which use
    // ITEM_EXPIRATION; it holds loadImage and downloadText responses.
    generalCache = new DiskCache(context, "general");
    generalCache.setSize(options.getGeneralCacheSize());
    fileCache = new DiskCache(context, "file", ITEM_EXPIRATION);
    fileCache.setSize(options.getFilesCacheSize());
    fileCache.setMaxCount(1);
    pendingRequests = new ConcurrentHashMap<>();
    lock = new Object();
    requestQueue = new RequestQueue();
    // Sets the handler the queue uses for errors in the queued requests that are built with it.
    requestQueue.setErrorHandler(AdvertisementException.ERROR_HANDLER);
    eventLogger = new DefaultEventLogger(logger, AdsModules.SDK_MODULE, TAG);
  }

  /**
   * Sends the JSON config as the request body and returns a future built with the config's own
   * timeout and retry count.
   */
  @Override
  public ResponseFuture loadConfig(final @NonNull ConfigRequest config, Callback<JSONObject> callback)
  {

    return ResponseFuture.of(TaskFactory.create(new BaseRequest<JSONObject>(requestQueue)
    {

      @Override
      public Request buildRequest() throws Throwable
      {
        // Runs before the body is built, on each attempt, since the context is needed to prepare
        // initialization before serializing the config.
        AdsInitializer.prepare(AppContextHolder.getContext());

        JSONObject params = config.toJson(AppContextHolder.getContext());
        AdRequest request = new AdRequest(AppContextHolder.getContext(), Endpoints.getConfigEndpoint());
        request.setBody(params);
        // An ad unit id identifies the request when one is present; only without it is the app uid
        // sent, so exactly one of the two parameters is added.
        if (config.getAdUnitId() != null) {
          request.addParameter("ad_unit_id", config.getAdUnitId());
        } else {
          request.addParameter("app_uid", CoreProvider.getInstance(AppContextHolder.getContext()).getAppUid());
        }

        enqueue(request);
        return request;
      }

      @Override
      public void handleOverview(RequestOverview overview)
      {
        reportOverview(overview);
      }

    }, callback, config.getTimeout(), config.getRetryCount()));

  }

  /**
   * Sends a request to the given URL with the duration as a parameter; the response body is
   * ignored and success is reported with a null value.
   */
  @Override
  public ResponseFuture scheduleRefresh(final String url, final long duration, @NonNull Callback<Void> callback)
  {
    return ResponseFuture.of(TaskFactory.create(new ByteRequest<Void>(requestQueue)
    {

      @Override
      public Void decode(byte[] buffer) throws Throwable {
        return null;
      }

      @Override
      public Request buildRequest() throws Throwable {
        // Fails the task at build time rather than at call time when url is null, so the error
        // reaches the callback.
        Validator.notNull(url, "Missing back to application url");
        Request request = new Request(AppContextHolder.getContext(), url);
        request.addHeaders(HeaderUtils.getDefaultHeaders());
        request.addParameter("duration", String.valueOf(duration));
        enqueue(request);
        return request;
      }

      @Override
      public void handleOverview(RequestOverview overview){
        reportOverview(overview);
      }

    }, callback));

  }

  /**
   * Posts a non-empty token to the token endpoint. The task is created but no future is returned,
   * so the caller learns the outcome only through the callback.
   */
  @Override
  public void registerToken(final String token, @NonNull Callback<Void> callback)
      throws NorneRaException
  {
    TaskFactory.create(new ByteRequest<Void>(requestQueue)
    {

      @Override
      public Void decode(byte[] buffer) throws Throwable
      {
        return null;
      }

      @Override
      public Request buildRequest() throws Throwable
      {
        // Rejects both null and empty tokens before any request is built.
        Validator.notNullNorEmpty(token, "token");
        Request request = new Request(AppContextHolder.getContext(), Endpoints.getTokenEndpoint());
        request.addParameter("token", token);
        enqueue(request);
        return request;
      }

      @Override
      public void handleOverview(RequestOverview overview){
        reportOverview(overview);
      }


    }, callback);
  }

  /**
   * Reports one ad event with four query parameters; ilmId may be null and is passed to
   * addParameter unchanged.
   */
  @Override
  public void reportEvent(@NonNull final String packageName, @NonNull final String adId,
                          @Nullable final String ilmId,
                          @NonNull final String eventType,
                          @Nullable Callback<Void> callback)
  {
    TaskFactory.create(new ByteRequest<Void>(requestQueue)
    {
      @Override
      public Void decode(byte[] buffer) throws Throwable
      {
        return null;
      }

      @Override
      public Request buildRequest() throws Throwable
      {
        Request request = new Request(AppContextHolder.getContext(), Endpoints.getEventEndpoint());
        request.addParameter("package_name", packageName);
        request.addParameter("ad_id", adId);
        request.addParameter("ilm_id", ilmId);
        request.addParameter("event_type", eventType);
        enqueue(request);
        return request;
      }

      @Override
      public void handleOverview(RequestOverview overview){
        reportOverview(overview);
      }


    }, callback);
  }

  /**
   * The URL doubles as the cache key, so two URLs never share a cached entry.
   */
  @Override
  public ResponseFuture fetchText(String url, Callback<String> callback, long maxAge)
  {
    return fetchWithCache(url, url, callback, maxAge);
  }

  @SuppressWarnings("WeakerAccess")
  private ResponseFuture fetchWithCache(@NonNull final String url, @NonNull final String cacheKey, @NonNull Callback<String> callback, long maxAge) {

    // The permission check repeats on every call until it succeeds once; after sharedCache is set,
    // later calls skip it.
    if(sharedCache == null && isStoragePermissionEnabled(AppContextHolder.getContext())) {
      initSharedCache();
    }

    // Built without the request queue and never passed to enqueue, unlike most builders in this
    // class; its result comes from the shared task created below.
    final ByteRequest fetch = new ByteRequest<String>()
    {

      public String decode(byte[] buffer) throws Throwable
      {
        // Response bytes are always read as UTF-8, whatever the server declares.
        return new String(buffer, "UTF-8");
      }

      @Override
      public Request buildRequest() throws Throwable
      {

        Request request = new Request(AppContextHolder.getContext(), url);
        request.addHeaders(HeaderUtils.getDefaultHeaders());
        // Read when the request is built, not when fetchText is called, so a shared cache created
        // in the meantime is used.
        DiskCache cache = sharedCache == null ? fileCache : sharedCache;
        request.setCacheStrategy(new CacheStrategy(cacheKey, CacheStrategy.Mode.DEFAULT, cache));
        request.setCacheable(true);
        return request;
      }

      @Override
      public void handleOverview(RequestOverview overview) throws Throwable {
        reportOverview(overview);
      }
    };

    // Requests for the same url share one task; callbacks are collected until it finishes
    synchronized (lock) {
      // Only the first caller for a URL creates a task, with PendingRequestCallback as its
      // callback. A second call with the same URL before completion joins that task even if it
      // passes a different cacheKey or maxAge.
      if (!pendingRequests.containsKey(url)) {
        pendingRequests.put(url, ResponseFuture.of(TaskFactory.create(fetch, new PendingRequestCallback(url), maxAge)));
      }
      // Registration happens under the same lock that PendingRequestCallback takes before removing
      // the entry, so a callback cannot be added to a future after its results were handed out.
      pendingRequests.get(url).addCallback(callback);
      return pendingRequests.get(url);
    }
  }

  /**
   * Issues a request to the given URL with the response body ignored; beyond that the request
   * carries only what the Request constructor sets.
   */
  @Override
  public ResponseFuture deleteFile(final String url, @NonNull Callback<Void> callback)
  {
    return ResponseFuture.of(TaskFactory.create(new ByteRequest<Void>(requestQueue)
    {

      @Override
      public Void decode(byte[] buffer) throws Throwable
      {
        return null;
      }

      @Override
      public Request buildRequest() throws Throwable
      {
        Validator.notNull(url, "Register url");
        Request request = new Request(AppContextHolder.getContext(), url);
        enqueue(request);
        return request;
      }

      @Override
      public void handleOverview(RequestOverview overview){
        reportOverview(overview);
      }

    }, callback));

  }

  /**
   * Issues one request per URL and reports a single combined outcome through callback once every
   * request has finished. For example, with three URLs where the second fails, pending goes 3, 2,
   * 1, 0, and on the final decrement callback.onError gets the stored error.
   */
  @Override
  public List<ResponseFuture> requestAll(Collection<String> urls, final Callback<Void> callback)
  {
    // The countdown starts at the number of URLs; whichever completion brings it to zero reports
    // the combined result.
    final AtomicInteger pending = new AtomicInteger(urls.size());
    final ErrorHolder<NorneRaException> errors = new ErrorHolder<>();

    List<ResponseFuture> requests = new ArrayList<>();

    // Without a connection no request is created. The error goes to the UI thread and an empty
    // list is returned.
    if (!NetworkUtils.isConnected(AppContextHolder.getContext())) {
      ThreadUtils.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          if (callback != null) {
            callback.onError(new NoNetworkException());
          }
        }
      });
      return new ArrayList<ResponseFuture>();
    }

    // With no URLs the loop below never runs, so success is posted here. Without this nothing
    // would ever decrement the counter to zero.
    if (urls.isEmpty() && callback != null) {
      ThreadUtils.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          callback.onSuccess(null);
        }
      });
    }

    for (final String url : urls) {
      requests.add(ResponseFuture.of(TaskFactory.create(new RequestTask<Void>(requestQueue)
      {
        @Override
        public Void decode(byte[] buffer) throws Throwable
        {
          return null;
        }

        @Override
        public Request buildRequest() throws Throwable
        {
          Validator.notNull(url, "Register url");
          Request request = new Request(AppContextHolder.getContext(), url);
          enqueue(request);
          return request;
        }

        @Override
        public void handleOverview(RequestOverview overview){
          reportOverview(overview);
        }


      }, new Callback<Void>()
      {
        @Override
        public void onSuccess(Void object)
        {
          // With no callback there is nothing to report, so the counter is not even decremented.
          if (callback == null) {
            return;
          }
          int outstanding = pending.decrementAndGet();
          if (outstanding == 0) {
            // A success that finishes last still reports failure if any earlier request stored an
            // error.
            NorneRaException error = errors.get();
            if (error == null) {
              callback.onSuccess(null);
            } else {
              callback.onError(error);
            }
          }
        }

        @Override
        public void onError(NorneRaException exception)
        {
          if (callback == null) {
            return;
          }
          // Stored before decrementing so that a success that finishes later still sees it; if
          // this failure finishes last, its own exception is reported.
          errors.put(exception);
          int outstanding = pending.decrementAndGet();
          if (outstanding == 0) {
            callback.onError(exception);
          }
        }
      })));
    }

    return requests;
  }

  /**
   * Plain download: the URL is the cache key, no token is checked and the bitmap is decoded at
   * full size.
   */
  @Override
  public ResponseFuture downloadBitmap(@NonNull String url, @NonNull Callback<Bitmap> callback)
  {
    return loadImage(url, callback, url, null, null, null, null);

  }

  @Override
  public ResponseFuture loadImage(final @NonNull String url,
                                  @NonNull Callback<Bitmap> callback,
                                  final @NonNull String cacheKey,
                                  final @Nullable Token token,
                                  final @Nullable ImageView imageView,
                                  final @Nullable Integer imageWidth,
                                  final @Nullable Integer imageHeight)

  {

    ByteRequest<Bitmap> downloader = new ByteRequest<Bitmap>(requestQueue)
    {

      // Bitmap.getByteCount, used below, needs API level 12, which this annotation declares.
      @Override
      @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
      public Bitmap decode(byte[] buffer) throws Throwable
      {
        if (buffer == null) {
          throw new ResponseException("Null response for image request at url " + url);
        }

        final Bitmap bitmap;
        // Without a target view, zero width and height are passed to the decoder; with one, the
        // view and the requested size are passed on.
        if (imageView == null) {
          bitmap = BitmapDecoder.decode(buffer, null, 0, 0);
        } else {
          bitmap = BitmapDecoder.decode(buffer, imageView, imageWidth, imageHeight);
        }

        // An empty bitmap is treated like a failed decode, so the callback gets an error instead
        // of an unusable image.
        if (bitmap == null || bitmap.getByteCount() == 0) {
          throw new ResponseException("The bitmap could not be decoded for url " + url);
        }
        return bitmap;
      }

      @Override
      public Request buildRequest() throws Throwable
      {
        Validator.notNullNorEmpty(url, "url");

        // The token is checked only when given; a null token also means getTokenProvider returns
        // null, so both steps follow the same condition.
        if (token != null) {
          Validator.tokenAccess(token);
        }

        final Request request = new Request(AppContextHolder.getContext(), url);
        request.addHeaders(HeaderUtils.getDefaultHeaders());
        // Images are cached in generalCache under the caller's cacheKey, which may differ from the
        // URL.
        request.setCacheStrategy(new CacheStrategy(cacheKey, CacheStrategy.Mode.DEFAULT, generalCache));

        return request;
      }

      @Override
      public TokenProvider<?> getTokenProvider() {
        return token != null ? TaskFactory.createTokenProvider(AppContextHolder.getContext(), token) : null;
      }

      @Override
      public void handleOverview(RequestOverview overview){
        reportOverview(overview);
      }


    };
    // Uses the image-specific task factory rather than the generic one, and this request is not
    // passed to enqueue.
    return ResponseFuture.of(TaskFactory.createImageTask(downloader, callback));
  }

  @Override
  public ResponseFuture downloadText(final @NonNull String url, @NonNull Callback<String> callback)
  {
    // Caches the text in generalCache keyed by URL. It uses the context-based headers from
    // HeaderUtils.getHeaders instead of the default headers used elsewhere.
    return ResponseFuture.of(TaskFactory.create(new ByteRequest<String>(requestQueue)
    {

      @Override
      public String decode(byte[] buffer) throws Throwable
      {
        return new String(buffer, "UTF-8");
      }

      @Override
      public Request buildRequest() throws Throwable
      {
        Validator.notNullNorEmpty(url, "url");
        Request request = new Request(AppContextHolder.getContext(), url);
        request.addHeaders(HeaderUtils.getHeaders(AppContextHolder.getContext()));
        request.setCacheStrategy(new CacheStrategy(url, CacheStrategy.Mode.DEFAULT, generalCache));
        return request;
      }

      @Override
      public void handleOverview(RequestOverview overview){
        reportOverview(overview);
      }


    }, callback));
  }

  /**
   * Every request in this class routes its overview here, so all request statistics reach the
   * single Reporter instance.
   */
  private void reportOverview(@NonNull RequestOverview overview) {
    Reporter.getInstance().report(overview);
  }

  @VisibleForTesting
  public boolean isStoragePermissionEnabled(Context context)
  {
    // Decides whether fetchText creates the shared cache; it is public for tests to override.
    return Validator.isPermissionEnabled(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  private void enqueue(Request request)
  {
    // Requests are dispatched only when a dispatcher was supplied and reports itself enabled;
    // otherwise this does nothing and the request is only returned to its task.
    if (requestDispatcher!=null && requestDispatcher.isEnabled()) {
      requestDispatcher.dispatch(request, eventLogger);
    }
  }

  /**
   * The single callback of a shared fetchText task. It removes the URL's entry under the lock,
   * then calls each registered callback outside the lock.
   */
  private class PendingRequestCallback implements Callback<String>
  {

    private String url;

    PendingRequestCallback(String url)
    {
      this.url = url;
    }

    @Override
    public void onSuccess(String object)
    {
      final ResponseFuture future;
      synchronized (lock) {
        // Returns quietly if the entry is already gone, so results are delivered at most once per
        // task.
        if (pendingRequests == null || !pendingRequests.containsKey(url)) {
          return;
        }
        // Removed before the callbacks run, so a callback that calls fetchText for the same URL
        // starts a new task instead of joining the finished one.
        future = pendingRequests.remove(url);
      }

      for (Callback<String> callback : future.getCallbacks()) {
        callback.onSuccess(object);
      }
    }

    @Override
    public void onError(NorneRaException exception)
    {
      final ResponseFuture future;
      synchronized (lock) {
        if (pendingRequests == null || !pendingRequests.containsKey(url)) {
          return;
        }
        future = pendingRequests.remove(url);
      }

      for (Callback<String> callback : future.getCallbacks()) {
        callback.onError(exception);
      }
    }
  }

  private void initSharedCache()
  {
    File sharedCacheLocation = new File(AppContextHolder.getContext().getCacheDir(),"SharedAdCache");
    // The shared cache is created only if its directory exists or can be made; otherwise
    // sharedCache stays null and fetchText keeps using fileCache.
    if (sharedCacheLocation.exists() || sharedCacheLocation.mkdirs()) {
      sharedCache = new DiskCache(sharedCacheLocation, "shared_cache", ITEM_EXPIRATION);
      // Five times the default size: 5 × 20971520 = 104857600 bytes, which is 100MB.
      sharedCache.setSize(DEFAULT_CACHE_SIZE * 5);
      sharedCache.setMaxCount(1);
    }
  }
}
