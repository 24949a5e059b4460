/*
 * Stand-in for mozilla.components.lib.fetch.httpurlconnection.HttpURLConnectionClient
 * (android-components lib-fetch-httpurlconnection), which no registry here serves. The app only
 * builds one and hands it to the experiment source; nothing here fetches with it.
 */
package mozilla.components.lib.fetch.httpurlconnection

/** The HTTP client that an experiment source would fetch with. */
class HttpURLConnectionClient
