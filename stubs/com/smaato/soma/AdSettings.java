// Stand-in for the Smaato SDK's ad request settings (an ad network's library, not here).
package com.smaato.soma;

public class AdSettings {
  long publisherId, adspaceId;
  AdDimension dimension = AdDimension.DEFAULT;

  public void setPublisherId(long publisherId) { this.publisherId = publisherId; }

  public void setAdspaceId(long adspaceId) { this.adspaceId = adspaceId; }

  public void setAdDimension(AdDimension dimension) { this.dimension = dimension; }
}
