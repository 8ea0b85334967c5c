/*
 * Stand-in for Google Mobile Ads' initialization listener, under the name the app imports.
 */
package adsinit;

public interface InitCompleteListener {
    void onInitializationComplete(InitStatus initializationStatus);
}
