/*
 * Runs HTTP requests over HttpURLConnection, either on the caller's thread through
 * executeRequestSync or on a five-thread HttpQueue through executeRequestAsync. For each request,
 * composeURL builds the URL: relative paths are resolved against the current environment's base
 * URL, query parameters are appended, and debug-build substitutions are applied. prepareConnection
 * then sets headers and timeouts, the body is streamed out, and the response code, bytes, headers
 * and timing are written back onto the HttpRequest. On the queue path, processRequest turns that
 * stored state into a listener callback, parsing 2xx bodies with Gson unless the listener expects
 * a String. The nested DebugLogs enum decides how much of each exchange is logged.
 */
package com.renlatec.old.mypermissions.managers.httpManager;

import android.os.Build;
import android.os.HandlerThread;

import com.google.gson.JsonSyntaxException;
import com.renlatec.common.mypermissions.core.utils.AndroidLogger;
import com.renlatec.common.mypermissions.core.utils.Queue;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.old.mypermissions.consts.Environments;
import com.renlatec.old.mypermissions.managers.V4_PreferencesManager;
import com.renlatec.old.mypermissions.ui.BaseApplicationHelper;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.utils.TempLogger.TempLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class HttpManager extends BaseManager
{
  /**
   * Threshold in bytes (50 KiB = 51200) above which request and response bodies are summarized by
   * length instead of being logged in full.
   */
  public static final long MaxSizeToPrint = 50 * 1024;

  /**
   * Number of worker threads HttpQueue creates in init, so up to five queued requests can run at
   * the same time.
   */
  private static final int ThreadCount = 5;

  /**
   * Listener used by the one-argument executeRequestAsync. Its expected type is Object, not
   * String, so a 2xx body is still parsed by Gson before the result is discarded.
   */
  private final HttpResponseListener<Object> ignoreListener = new HttpResponseListener<Object>(Object.class)
  {
    @Override
    public void onRequestCompleted(Object result)
    {
    }
  };

  private HttpQueue httpAsyncedQueue = new HttpQueue();

  /**
   * Set to All here, so requests, headers, bodies and responses are all logged unless this field
   * is changed.
   */
  private DebugLogs debugLogLevel = DebugLogs.All;

  private HttpManager()
  {}

  @Override
  protected void init()
  {
    HandlerThread ioThread = new HandlerThread("Network Action Thread");
    ioThread.start();

    // Starts the worker pool that takes the HttpTransaction items added by executeRequestAsync and
    // runs each through HttpQueue.executeAction.
    httpAsyncedQueue.createThreads("Http Thread Pool", ThreadCount);
  }

  /**
   * Executes an HTTP request on the calling (queue) thread,
   * processes the response and calls the listener with the parsed expected object from the response.
   */
  private <ResponseType> void processRequest(HttpRequest request, HttpResponseListener<ResponseType> responseListener)
  {
    // Any failure while executing, including IOExceptions rethrown by executeRequestImpl, is
    // stored on the request and ends in onError, and the method returns without parsing.
    try
    {
      executeRequestImpl(request);
    }
    catch (Throwable cause)
    {
      logError("Error executing request", cause);
      request.setException(cause);

      // Don't report expected Connection exceptions
      if (!(cause instanceof ConnectException)) {
          // ConnectException is treated as an expected network condition and is not reported, but
          // the listener still gets onError below.
          sendException("Request failed(" + request.getName() + "): " + request.getUrl() + " finalUrl: " + request.finalUrl, cause, false);
      }

      responseListener.onError(request);
      return;
    }

    // Only 2xx codes reach parsing. A 3xx that was not followed, or any 4xx or 5xx, goes straight
    // to onError, with any error body left in request.errorResponseByteArray.
    if (request.responseCode >= 200 && request.responseCode <= 299)
    {
      Object parsedResult = request.getResponseStreamAsString();
      try
      {
        // String listeners receive the raw body text. Every other type, Object included, is
        // deserialized from JSON, and malformed JSON ends in onError rather than an exception.
        if (responseListener.responseType != String.class)
        {
          parsedResult = getGson().fromJson((String) parsedResult, responseListener.responseType);
        }
      }
      catch (JsonSyntaxException jsonException)
      {
        logError("Error parsing object of type: " + responseListener.responseType.getSimpleName(), jsonException);
        responseListener.onError(request);
        return;
      }

      // An exception thrown by the listener's own onRequestCompleted is also routed to onError, so
      // a listener can get onError after its onRequestCompleted has started.
      try
      {
        responseListener.onRequestCompleted((ResponseType) parsedResult);
      }
      catch (Throwable cause)
      {
        logError("Error processing response", cause);
        responseListener.onError(request);
      }
    }
    else
    {
      responseListener.onError(request);
    }
  }

  /**
   * Runs the exchange on the calling thread with no parsing and no listener. IOExceptions
   * propagate, and the caller reads responseCode, responseByteArray and errorResponseByteArray
   * from the request afterwards.
   */
  public final void executeRequestSync(HttpRequest request) throws IOException
  {
    executeRequestImpl(request);
  }

  /**
   * This is the basic (synced) function which executes the HTTP request
   */
  private void executeRequestImpl(HttpRequest request) throws IOException
  {
    // The streams are declared before the try so the finally block can close whichever ones were
    // opened, whatever step failed, and disconnect the connection if one was created.
    OutputStream os = null;
    HttpURLConnection connection = null;
    InputStream is = null;
    InputStream es = null;
    InputStream bodyInputStream = null;
    try
    {
      logInfo("sending request to:" + request.url);

      /* the body is sent from an InputStream so that large bodies can be streamed */
      if (request.body != null)
      {
        // A String body is encoded with String.getBytes(), which uses the platform default
        // charset, so the length declared below is the encoded byte count, not the character
        // count. A String body wins when bodyAsInputStream is also set.
        bodyInputStream = new ByteArrayInputStream(request.body.getBytes());
      }
      else if (request.bodyAsInputStream != null)
      {
        bodyInputStream = request.bodyAsInputStream;
      }
      // The timer starts before URL composition and connecting, so timeTook covers connect, upload
      // and download.
      request.startTime = System.currentTimeMillis();
      connection = prepareConnection(request);

      connection.setUseCaches(false);

      /* fixed-length streaming mode keeps the connection from buffering the entire body in memory */
      if (bodyInputStream != null)
      {
        logInfo("+---- setFixedLengthStreamingMode: " + bodyInputStream.available());
        // For a String body, available() on the ByteArrayInputStream equals its byte count. The
        // length must be set before connect(), because HttpURLConnection does not allow streaming
        // mode to be changed once it is connected.
        connection.setFixedLengthStreamingMode(bodyInputStream.available());
      }

      connection.connect();

      if (bodyInputStream != null)
      {
        debugLogLevel.printRequestBody(this, request);

        os = connection.getOutputStream();

        /* we read the inputStream in chunks and push it to the outputStream in chunks */
        int bufferSize = 1024;
        byte[] myBuffer = new byte[bufferSize];
        int count = -1;
        long chunkSizeSent = 0;
        long maxChunkSize = 1024 * 1024; // 1M

        // Copies 1024 bytes at a time and adds each count to request.uploaded. It flushes and
        // calls System.gc() whenever 1 MiB has accumulated; for example, a 2.5 MiB body is flushed
        // after 1 MiB, after 2 MiB, and once more after the loop.
        while ((count = bodyInputStream.read(myBuffer)) != -1)
        {
          os.write(myBuffer, 0, count);
          chunkSizeSent += count;
          request.uploaded += count;
          if (chunkSizeSent >= maxChunkSize)
          {
            os.flush();
            System.gc();
            chunkSizeSent = 0;
          }
        }

        os.flush();
      }

      // getResponseCode() waits for the server's status line, so the upload has to be fully
      // written and flushed before this call.
      request.responseCode = connection.getResponseCode();

      // This one content-encoding value decides decompression for both the success body and the
      // error body below, and only the exact value "gzip" is unwrapped.
      String contentEncoding = connection.getHeaderField("content-encoding");
      if (request.responseCode >= 200 && request.responseCode < 300)
      {
        is = connection.getInputStream();

        if (is != null && contentEncoding != null)
        {
          if (contentEncoding.equals("gzip"))
          {
            is = new GZIPInputStream(is);
          }
        }

        // Reads the whole decompressed body into memory. processRequest later turns it into text
        // through getResponseStreamAsString.
        request.responseByteArray = Tools.readFullyAsByteArray(is);
      }
      else if (!request.autoRedirect)
      {
        // not 2xx code and no auto redirection
      }
      else if (request.responseCode != 307)
      {
        // not 307 - other redirects are not followed
      }
      else
      {
        // Reached only for a 307 with autoRedirect set. Every other non-2xx code falls through to
        // the error stream below.
        String locationHeader = connection.getHeaderField("Location");

        if (null != locationHeader)
        {
          // redirect
          request.setUrl(locationHeader);
          // The redirect reuses the same HttpRequest, so the Location goes through composeURL
          // again, and the recursive call overwrites startTime, responseCode, the bodies, the
          // headers and the timing. This call's finally still closes its own streams and
          // disconnects its own connection after the recursion returns.
          executeRequestImpl(request);
          return;
        }
      }

      // Also reached after a 2xx, where HttpURLConnection normally returns null from
      // getErrorStream, and after a 307 that has no Location header.
      es = connection.getErrorStream();
      if (es != null)
      {
        if (contentEncoding != null && contentEncoding.equals("gzip"))
        {
          es = new GZIPInputStream(es);
        }

        request.errorResponseByteArray = Tools.readFullyAsByteArray(es);
      }

      // Headers are stored for every outcome that was not redirected, so callers can inspect them
      // even for error codes.
      request.setResponseHeaders(connection.getHeaderFields());

      int timeTook = (int) (System.currentTimeMillis() - request.startTime);
      request.timeTook = timeTook;
      debugLogLevel.printResponse(this, request);
    }
    catch (IOException e)
    {
      // log the failure and let the caller decide how to handle it
      TempLogger.l("http request failed:" + request.url);
      TempLogger.l(e);

      // Logs the failure and rethrows it unchanged; processRequest or the caller of
      // executeRequestSync decides what happens next.
      logInfo("sending request to: " + request.url);
      logInfo("+---- Error: " + e);
      throw e;
    }
    finally
    {
      logInfo("+-------------------------------------------------------------------------+");

      // Each close swallows its own IOException, so one failed close does not stop the remaining
      // closes or the disconnect.
      if (os != null)
      {
        try
        {
          os.close();
        }
        catch (IOException ignore)
        {
        }
      }

      if (is != null)
      {
        try
        {
          is.close();
        }
        catch (IOException ignore)
        {
        }
      }

      if (es != null)
      {
        try
        {
          es.close();
        }
        catch (IOException ignore)
        {
        }
      }

      // Disconnecting after the streams are closed means no connection outlives a single
      // executeRequestImpl call.
      if (connection != null)
      {
        connection.disconnect();
      }
    } // end finally
  }

  private HttpURLConnection prepareConnection(HttpRequest request) throws IOException
  {
    URL url = composeURL(request);

    logInfo("Final URL: " + url.toString());

    // composeURL has already stored this URL in request.finalUrl, which processRequest includes in
    // its failure reports.
    HttpURLConnection connection = (HttpURLConnection) (url.openConnection());

    connection.setRequestMethod(request.method);

    // HttpURLConnection's own redirect handling follows the same autoRedirect flag that controls
    // the manual 307 handling in executeRequestImpl.
    connection.setInstanceFollowRedirects(request.autoRedirect);

    connection.setConnectTimeout(request.getConnectedTimeout()); // milliseconds

    // The read timeout is fixed at 20 seconds for every request, while the connect timeout comes
    // from the request.
    connection.setReadTimeout(20 * 1000);

    // Output is enabled only when there is a body to send, matching the upload branch in
    // executeRequestImpl.
    connection.setDoOutput(request.body != null || request.bodyAsInputStream != null);

    // Applies on API levels above HONEYCOMB_MR2 (13), that is 14 and up, and asks the server to
    // close the connection after each response.
    if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
    {
      connection.setRequestProperty("Connection", "close");
    }

    // we want to read as gzip by default
    request.addHeader(new HttpHeader("accept-encoding", "gzip"));

    HttpHeader[] extraHeaders = request.getExtraHeaders();
    // Headers with a null value are skipped. addRequestProperty adds rather than replaces, so the
    // same name can be sent more than once.
    for (HttpHeader header : extraHeaders)
    {
      if (header.value == null)
      {
        continue;
      }

      connection.addRequestProperty(header.name, header.value);
    }

    logInfo("+---------------------------- HTTP REQUEST ----------------------------+");
    debugLogLevel.printRequest(this, request);

    request.connection = connection;

    return connection;
  }

  private String debugReplaceInURL(String urlPath, String urlReplaceFrom, String urlReplaceTo)
  {
    logInfo("debugReplaceInURL request urlPath: " + urlPath + " urlFrom: " + urlReplaceFrom + " urlTo: " + urlReplaceTo);

    // An empty search string is skipped because String.replace with an empty target would insert
    // the replacement between every character. A non-empty target is replaced at every place it
    // occurs.
    if (!urlReplaceFrom.isEmpty())
    {
      urlPath = urlPath.replace(urlReplaceFrom, urlReplaceTo);
    }

    logInfo("debugReplaceInURL result: " + urlPath);

    return urlPath;
  }

  private String debugPortRouting(String urlPath, HttpRequest request)
  {
    logInfo("debugPortRouting request urlPath: " + urlPath + " request port: " + request.port);
    V4_PreferencesManager v4_preferencesManager = getManager(V4_PreferencesManager.class);
    boolean match = false;
    String urlFrom = v4_preferencesManager.debugUrlRouteFrom.get();
    String urlTo = v4_preferencesManager.debugUrlRouteTo.get();
    String portFrom = v4_preferencesManager.debugPortRouteFrom.get();
    String portTo = v4_preferencesManager.debugPortRouteTo.get();

    logInfo("debugPortRouting urlFrom: " + urlFrom + " urlTo: " + urlTo + " portFrom: " + portFrom + " portTo: " + portTo);

    if ((!urlFrom.isEmpty() || !portFrom.isEmpty()) &&
            ((!urlFrom.isEmpty() && portFrom.isEmpty() && urlPath.startsWith(urlFrom)) ||
                    (!urlFrom.isEmpty() && !portFrom.isEmpty() && urlPath.startsWith(urlFrom) && portFrom.equals(request.port)) ||
                    (urlFrom.isEmpty() && !portFrom.isEmpty() && portFrom.equals(request.port))))
    {
      match = true;
    }

    logInfo("debugPortRouting match = " + match);

    if (match)
    {
      if (!urlTo.isEmpty())
      {
        urlPath = urlTo;
      }
      if (!portTo.isEmpty())
      {
        request.port = portTo;
      }

      logInfo("debugPortRouting after match: request urlPath: " + urlPath + " request port: " + request.port);
    }

    return urlPath;
  }

  private URL composeURL(HttpRequest request) throws MalformedURLException
  {
    // The environment is read on every call, so changing it in preferences takes effect from the
    // next request.
    Environments currentEnvironment = getManager(V4_PreferencesManager.class).currentEnvironment.get();

    String urlPath = request.url;
    boolean isNewPath = false;
    try
    {
      // Anything that does not start with "http" in any letter case counts as a relative path;
      // "https" also starts with "http" and so counts as absolute.
      isNewPath = !request.url.toLowerCase(Locale.US).startsWith("http");
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }

    // relative paths are resolved against the current environment's base URL
    if (isNewPath)
    {
      String urlPrefix = currentEnvironment.getBaseUrl();
      if (request.port != null)
      {
        urlPrefix += ":" + request.port;
      }
      // For example, url "items" with port "8080" becomes baseUrl + ":8080/items", and url
      // "/items" without a port becomes baseUrl + "/items" with no doubled slash.
      urlPath = urlPrefix + (request.url.startsWith("/") ? "" : "/") + request.url;

      // The automated parameter is added only while resolving a relative path. It is added to the
      // request itself, so it stays on the request afterwards.
      if (BaseApplicationHelper.getInstance().isAutomated())
      {
        request.addParameter(new HttpParameter("automated", "" + BaseApplicationHelper.getInstance().isAutomated()));
      }
    }

    String parameters = "";
    String separator = "";
    HttpParameter[] params = request.getParameters();
    if (params.length > 0)
    {
      // For example, parameters a=1 and b=2 on ".../items" give "?a=1&b=2", and on ".../items?x=0"
      // they give "&a=1&b=2". Names and values are joined exactly as given.
      separator = urlPath.contains("?") ? "&" : "?";
    }

    for (int i = 0; i < params.length; i++)
    {
      HttpParameter param = params[i];
      parameters += param.name + "=" + param.value;
      if (i < params.length - 1)
      {
        parameters += "&";
      }

    }

    // A redirect location that already ends with these parameters does not get them a second time.
    boolean alreadyInUrl = urlPath.endsWith("?" + parameters) || urlPath.endsWith("&" + parameters);
    String synced = alreadyInUrl ? urlPath : urlPath + separator + parameters;

    // Debug builds apply three substitution pairs from preferences in order, each to the output of
    // the previous one, so a later pair can rewrite text that an earlier pair produced.
    if (DebugLevelManager.instance().isDebugBuild())
    {
      V4_PreferencesManager v4_preferencesManager = getManager(V4_PreferencesManager.class);
      synced = debugReplaceInURL(synced, v4_preferencesManager.debugUrlSubstituteFrom1.get(), v4_preferencesManager.debugUrlSubstituteTo1.get());
      synced = debugReplaceInURL(synced, v4_preferencesManager.debugUrlSubstituteFrom2.get(), v4_preferencesManager.debugUrlSubstituteTo2.get());
      synced = debugReplaceInURL(synced, v4_preferencesManager.debugUrlSubstituteFrom3.get(), v4_preferencesManager.debugUrlSubstituteTo3.get());
    }

    // new URL throws MalformedURLException for a string it cannot parse; on the queue path that
    // exception reaches processRequest's catch and becomes onError.
    request.finalUrl = new URL(synced);

    return request.finalUrl;
  }

  /**
   * Builds a request without sending it. cachedTag is passed on even when it is null, while a null
   * body leaves the request with no body, so it is later sent with output disabled.
   */
  public HttpRequest composeRequest(String method, String url, String body, String cachedTag)
  {
    HttpRequest request = new HttpRequest();

    request.setMethod(method);
    request.setUrl(url);

    if (body != null)
    {
      request.setBody(body);
    }

    request.setCachedResponse(cachedTag);

    return request;
  }

  /**
   * Logging levels for one exchange. None skips the request and response summaries, SuperSlim logs
   * basic data and the body size, Slim adds headers, and All uses the base methods. Only All and
   * None inherit the base printRequestBody, so those two levels log the request body.
   */
  enum DebugLogs
  {
    None
            {
              @Override
              public void printRequest(AndroidLogger logger, HttpRequest request)
              {
              }

              @Override
              public void printResponse(AndroidLogger logger, HttpRequest request)
              {
              }
            },
    SuperSlim
            {
              @Override
              public void printRequest(AndroidLogger logger, HttpRequest request)
              {
                printBasicRequestData(logger, request);
                printRequestBodySize(logger, request);
              }

              @Override
              public void printRequestBody(AndroidLogger logger, HttpRequest request)
              {
              }

              @Override
              public void printResponse(AndroidLogger logger, HttpRequest request)
              {
                printBasicResponseData(logger, request);
                printRequestBodySize(logger, request);
              }
            },
    Slim
            {
              @Override
              public void printRequest(AndroidLogger logger, HttpRequest request)
              {
                // Slim calls SuperSlim's methods directly and then adds the headers, so any change
                // to SuperSlim also shows up in Slim.
                SuperSlim.printRequest(logger, request);
                printRequestHeaders(logger, request);
              }

              @Override
              public void printRequestBody(AndroidLogger logger, HttpRequest request)
              {
              }

              @Override
              public void printResponse(AndroidLogger logger, HttpRequest request)
              {
                SuperSlim.printResponse(logger, request);
                printResponseHeaders(logger, request);
              }
            },
    All,
    ;

    public void printRequest(AndroidLogger logger, HttpRequest request)
    {
      printBasicRequestData(logger, request);
      printRequestHeaders(logger, request);
      printRequestBodySize(logger, request);
    }

    protected void printRequestBodySize(AndroidLogger logger, HttpRequest request)
    {
      if (request.body != null)
      {
        logger.logVerbose("+---- Body Length: " + request.body.length());
      }
      else if (request.bodyAsInputStream != null)
      {
        try
        {
          logger.logVerbose("+---- Body Length: " + request.bodyAsInputStream.available());
        }
        catch (IOException e)
        {
        }
      }
    }

    public void printRequestBody(AndroidLogger logger, HttpRequest request)
    {
      if (request.body != null)
      {
        // Compares the encoded byte length, not the character count, against MaxSizeToPrint.
        if (request.body.getBytes().length > MaxSizeToPrint)
        {
          logger.logDebug("+---- Body: will not print body... too long > " + MaxSizeToPrint);
        }
        else
        {
          logger.logVerbose("+---- Body: " + request.body);
        }

      }
      else if (request.bodyAsInputStream != null)
      {
        try
        {
          // For a stream body only its available() count is logged, because reading the stream
          // here would consume bytes that the upload still needs.
          logger.logDebug("+---- Body: byte-length" + request.bodyAsInputStream.available());
        }
        catch (IOException e)
        {
        }
      }
    }

    protected void printBasicRequestData(AndroidLogger logger, HttpRequest request)
    {
      logger.logInfo("+---- URL: " + request.method + " - " + request.url);
      logger.logDebug("+---- Connection-Timeout: " + request.timeout);
    }

    protected void printRequestHeaders(AndroidLogger logger, HttpRequest request)
    {
      logger.logVerbose("+---- Headers: ");
      for (HttpHeader header : request.getExtraHeaders())
      {
        logger.logVerbose("+-------  " + header.name + ": " + header.value);
      }
    }

    public void printResponse(AndroidLogger logger, HttpRequest request)
    {

      // Any exception while formatting the response log is swallowed, so logging cannot fail a
      // request that has already completed.
      try
      {
        printBasicResponseData(logger, request);
        printResponseHeaders(logger, request);
        printResponseBody(logger, request);
      }
      catch (Exception e)
      {

      }
    }

    protected void printResponseBody(AndroidLogger logger, HttpRequest request)
    {
      // Bodies of up to 51200 bytes are printed, decoded with the platform default charset; larger
      // bodies only get a notice.
      if (request.responseByteArray != null && request.responseByteArray.length <= MaxSizeToPrint)
      {
        logger.logVerbose("+---- Response: " + new String(request.responseByteArray));
      }
      else if (request.responseByteArray != null)
      {
        logger.logDebug("+---- Response: will not print response... too long > " + MaxSizeToPrint);
      }

      if (request.errorResponseByteArray != null && request.errorResponseByteArray.length > 0)
      {
        logger.logError("+---- Error Response: " + new String(request.errorResponseByteArray));
      }
    }

    protected void printResponseHeaders(AndroidLogger logger, HttpRequest request)
    {
      Map<String, List<String>> headers = request.getResponseHeaders();
      if (!headers.isEmpty())
      {
        logger.logVerbose("+---- Response Headers: ");
        for (String key : headers.keySet())
        {
          List<String> list = headers.get(key);
          for (String value : list)
          {
            // HttpURLConnection reports the status line under a null key, so that entry is printed
            // without a "key: " prefix.
            if (key == null)
            {
              logger.logVerbose("+------- " + value);
            }
            else
            {
              logger.logVerbose("+------- " + key + ": " + value);
            }

          }
        }
      }
    }

    protected void printBasicResponseData(AndroidLogger logger, HttpRequest request)
    {
      logger.logDebug("+---- Request Name:" + request.getName());
      logger.logDebug("+---- Response Code: " + request.responseCode);
      logger.logDebug("+---- Request duration: " + request.timeTook);
      if (request.responseByteArray != null)
      {
        logger.logDebug("+---- Response Length: " + request.responseByteArray.length);
      }
      if (request.errorResponseByteArray != null && request.errorResponseByteArray.length > 0)
      {
        logger.logError("+---- Error Response Length: " + request.errorResponseByteArray.length);
      }

    }
  } // ~~~~~~~~~~~~~~~~~~~~~~ End of DebugLogs Enum ~~~~~~~~~~~~~~~~~~~~~~~~~

  /**
   * Worker queue whose items pair a request with its listener. Each item is run through
   * executeAction on one of the pool threads created in init.
   */
  private class HttpQueue extends Queue<HttpTransaction>
  {
    @Override
    protected void onExecutionError(HttpTransaction param, Exception exception)
    {
      // Reports the exception and still gives the listener onError for the request that was being
      // handled.
      sendException("Exception got to HttpQueue", exception, false);
      param.responseListener.onError(param.request);
    }

    @Override
    protected void executeAction(HttpTransaction param)
    {
      // A listener that carries a mockResponse is answered without touching the network.
      if (param.responseListener.mockResponse != null)
      {
        processMockRequest(param.request, param.responseListener);
      }
      else
      {
        processRequest(param.request, param.responseListener);
      }
    }

    private void processMockRequest(HttpRequest request, HttpResponseListener responseListener)
    {

      int status = responseListener.mockResponse.statusCode;

      // Mock status codes from 200 through 307 inclusive count as success. The mock payload goes
      // to onRequestCompleted as it is, without the Gson parsing that real responses get.
      if (status >= 200 && status <= 307)
      {
        responseListener.onRequestCompleted(responseListener.mockResponse.mockResponse);
      }
      else
      {
        responseListener.onError(request);
      }
    }
  }

  /**
   * this function executes the HTTP request asynchronously
   * all the steps are executed on another thread
   * after it completes it will invoke the listener on another thread
   */
  public final void executeRequestAsync(HttpRequest request, HttpResponseListener responseListener)
  {
    // Returns at once; the listener is called later on a pool thread, so listener code must not
    // assume it runs on the caller's thread.
    httpAsyncedQueue.addItem(new HttpTransaction(request, responseListener));
  }

  public void executeRequestAsync(HttpRequest request)
  {
    // Fire-and-forget form: the response is still fetched and parsed, but the result goes to
    // ignoreListener.
    httpAsyncedQueue.addItem(new HttpTransaction(request, ignoreListener));
  }

}
