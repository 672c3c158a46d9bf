package com.parse;

/** Lets each test start Parse afresh from its own Application. */
public final class ParseTestSupport {

	private ParseTestSupport() {
	}

	public static void reset() {
		// If destroy throws, the plugin registries are still reset by hand.
		try {
			Parse.destroy();
		} catch (RuntimeException e) {
			// The command cache may have no connectivity notifier to stop.
			ParseCorePlugins.getInstance().reset();
			ParsePlugins.reset();
		}
	}
}
