/*
 * Tests helpers of the wall module: how CheckNetwork classifies connectivity, how AppInfo orders
 * installed and uninstalled offers, how NativeUtils splits a width into line items, and how
 * Resource looks up ids by name and converts dip to pixels.
 */
package dou.winscredit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellaza.caicai.R;

import dou.winscredit.entity.AppInfo;
import dou.winscredit.tools.CheckNetwork;
import dou.winscredit.tools.NativeUtils;
import dou.winscredit.util.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WallHelpersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * ShadowNetworkInfo.newInstance takes no type name, so mTypeName is set by reflection.
	 */
	private static NetworkInfo network(int type, String name, NetworkInfo.State state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	@Test
	public void networkKindFollowsTheFirstConnectedNetwork() throws Exception {
		ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.DISCONNECTED));
		// With both mobile and Wi-Fi disconnected, the result is NETWORK_OFF.
		assertEquals(CheckNetwork.NETWORK_OFF, CheckNetwork.isNetworkAvailable(context));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED));
		assertEquals(CheckNetwork.NETWORK_WIFI, CheckNetwork.isNetworkAvailable(context));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.DISCONNECTED));
		// Wi-Fi is turned off before mobile is connected, so only the mobile network is up.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.CONNECTED));
		// With no http.proxyHost set, a connected mobile network reads as plain NETWORK_MOBILE.
		System.clearProperty("http.proxyHost");
		assertEquals(CheckNetwork.NETWORK_MOBILE, CheckNetwork.isNetworkAvailable(context));
		StandInServer.start();
		assertEquals(CheckNetwork.NETWORK_MOBILE_HOST, CheckNetwork.isNetworkAvailable(context));
	}

	@Test
	public void uninstalledOffersComeFirstFromEitherSide() {
		AppInfo installed = new AppInfo();
		installed.setIsInstall(true);
		// An uninstalled offer sorts before an installed one, checked in both directions.
		assertTrue(new AppInfo().compareTo(installed) < 0);
		assertTrue(installed.compareTo(new AppInfo()) > 0);
	}

	@Test
	public void lineItemsShrinkUntilTheMarginFits() {
		// At width 320 with 100 px items, margin 5 gives 3 items and 6, while margin 10 gives 2
		// items and 60.
		assertArrayEquals(new int[] { 3, 6 }, NativeUtils.getLineItemParams(320, 100, 5));
		assertArrayEquals(new int[] { 2, 60 }, NativeUtils.getLineItemParams(320, 100, 10));
	}

	@Test
	public void resourcesAreFoundByNameOrMinusOne() {
		assertEquals(R.id.wall_list, Resource.getResourceByName(R.id.class, "wall_list"));
		// An unknown name and a null class both give -1.
		assertEquals(-1, Resource.getResourceByName(R.id.class, "missing"));
		assertEquals(-1, Resource.getResourceByName(null, "wall_list"));
		// The two dip2px helpers must agree for the same input.
		assertEquals(Resource.dip2px(context, 40), NativeUtils.dip2px(context, 40));
	}
}
