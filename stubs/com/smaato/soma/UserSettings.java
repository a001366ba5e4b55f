// Stand-in for the Smaato SDK's user targeting settings (an ad network's library, not here).
package com.smaato.soma;

public class UserSettings {
  boolean coppa;
  String keywords, searchQuery;

  public void setCOPPA(boolean coppa) { this.coppa = coppa; }

  public void setKeywordList(String keywords) { this.keywords = keywords; }

  public void setSearchQuery(String searchQuery) { this.searchQuery = searchQuery; }
}
