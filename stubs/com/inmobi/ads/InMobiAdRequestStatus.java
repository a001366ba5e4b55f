// Stand-in for the InMobi SDK's load failure status (an ad network's library, not here).
package com.inmobi.ads;

public class InMobiAdRequestStatus {
  /**
   * Only one code, whereas InMobi's StatusCode also has NO_FILL, NETWORK_UNREACHABLE and others.
   */
  public enum StatusCode { REQUEST_INVALID }

  final StatusCode statusCode;
  final String message;

  InMobiAdRequestStatus(StatusCode statusCode, String message) {
    this.statusCode = statusCode;
    this.message = message;
  }

  public StatusCode getStatusCode() { return statusCode; }

  public String getMessage() { return message; }

  /** The answer to a request for placementId: null when an ad is served. */
  static InMobiAdRequestStatus forPlacement(long placementId) {
    return placementId > 0 ? null
        : new InMobiAdRequestStatus(StatusCode.REQUEST_INVALID, "invalid placement id " + placementId);
  }
}
