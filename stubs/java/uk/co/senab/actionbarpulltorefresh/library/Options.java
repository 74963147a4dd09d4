/*
 * Stand-in for uk.co.senab.actionbarpulltorefresh.library.Options (ActionBar-PullToRefresh 0.9,
 * not served by any registry): the header transformer and the scroll distance, a fraction of the
 * layout's height that a pull must pass to start refreshing.
 */
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {

	HeaderTransformer headerTransformer;
	float refreshScrollDistance;

	public static Builder create() {
		return new Builder();
	}

	public static class Builder {

		private final Options mOptions = new Options();

		public Builder scrollDistance(float refreshScrollDistance) {
			mOptions.refreshScrollDistance = refreshScrollDistance;
			return this;
		}

		public Builder headerTransformer(HeaderTransformer headerTransformer) {
			mOptions.headerTransformer = headerTransformer;
			return this;
		}

		public Options build() {
			return mOptions;
		}
	}
}
