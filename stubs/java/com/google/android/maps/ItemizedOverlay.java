// Stand-in for the Google Maps v1 add-on's ItemizedOverlay, used because the add-on can't be had or run here.
// populate() collects the items from size() and createItem(i); a tap at a point goes to the nearest
// item within TAP_TOLERANCE microdegrees (about 100 m), through onTap(index).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private static final int TAP_TOLERANCE = 1000;

	private final List<Item> items = new ArrayList<Item>();

	/** The stand-in draws nothing, so the default marker is not kept. */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++)
			items.add(createItem(i));
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		int best = -1;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < items.size(); i++) {
			GeoPoint q = items.get(i).getPoint();
			long dLat = Math.abs((long) q.getLatitudeE6() - p.getLatitudeE6());
			long dLon = Math.abs((long) q.getLongitudeE6() - p.getLongitudeE6());
			if (dLat <= TAP_TOLERANCE && dLon <= TAP_TOLERANCE && dLat * dLat + dLon * dLon < bestDistance) {
				best = i;
				bestDistance = dLat * dLat + dLon * dLon;
			}
		}
		return best >= 0 && onTap(best);
	}

	/** Sets the marker's bounds so that its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = Math.max(0, marker.getIntrinsicWidth());
		int h = Math.max(0, marker.getIntrinsicHeight());
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}
}
