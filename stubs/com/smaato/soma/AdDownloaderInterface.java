// Stand-in for the Smaato SDK's ad downloader, handed to ad listeners (an ad network's library).
package com.smaato.soma;

public interface AdDownloaderInterface {
}
