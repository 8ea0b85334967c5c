/*
 * Stand-in for Google Mobile Ads' initialization status, under the name the app imports. The
 * stand-in starts no ad adapters, so there is nothing to report in it.
 */
package adsinit;

public interface InitStatus {
}
