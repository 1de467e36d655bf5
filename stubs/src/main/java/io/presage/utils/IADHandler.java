// Stand-in for IADHandler of the Presage ad SDK (io.presage.utils), written for this project: no
// registry here serves it. The callbacks that the project's handler implements.
package io.presage.utils;

public interface IADHandler {

    void onAdFound();

    void onAdNotFound();

    void onAdClosed();

    void onAdError(int code);

    void onAdDisplayed();
}
