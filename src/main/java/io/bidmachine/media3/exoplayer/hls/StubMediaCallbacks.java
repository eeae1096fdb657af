/*
 * Bundles fixed or empty behaviour for many callback interfaces into one object with no instance
 * fields. Codec queries go to MediaCodecList, the clock reads elapsed realtime, the extractor
 * output rejects tracks, the subtitle factory accepts no format, and most listeners do nothing.
 * Static helpers turn items plus a long into Parcel bytes and map share-content classes to
 * features. Other methods wrap named component factories, refresh card padding and cast objects
 * without converting them. The methods read no instance state, so every instance behaves the same.
 */
package io.bidmachine.media3.exoplayer.hls;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.cardview.widget.CardView;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.facebook.share.model.ShareCameraEffectContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareStoryContent;
import com.facebook.share.model.ShareVideoContent;
import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;
import com.google.firebase.components.ComponentRegistrar;

import app.adapter.ServiceHolder;
import card.RoundedBackground;
import card.ShadowMetrics;
import collect.ItemList;
import components.ComponentSpec;
import components.RegistrarProcessor;
import events.EventCallback;
import app.media.TaskDispatcher;
import prefs.SummaryFormatter;
import share.CameraEffectShareFeature;
import share.ShareContentFeature;
import share.StoryShareFeature;
import time.TimeSource;
import ui.MenuCallback;
import ui.MenuModel;

import io.bidmachine.ads.networks.gam_dynamic.a0_2;
import io.bidmachine.media3.exoplayer.source.i0_2;
import io.bidmachine.media3.extractor.f0_2;
import io.bidmachine.media3.extractor.z_2;
import io.bidmachine.rendering.model.a1_2;

import java.util.ArrayList;
import java.util.List;

public final class StubMediaCallbacks
	implements io.bidmachine.media3.exoplayer.mediacodec.s_2,
	io.bidmachine.media3.exoplayer.upstream.k_2,
	io.bidmachine.media3.extractor.o_2,
	io.bidmachine.media3.extractor.ogg.g,
	io.bidmachine.media3.extractor.text.j_2,
	a1_2,
	io.bidmachine.utils.log.a_2,
	TimeSource,
	MenuCallback,
	SummaryFormatter,
	EventCallback,
	RegistrarProcessor {

	/**
	 * Because the class keeps no instance state, this one shared object can serve every caller.
	 */
	public static final StubMediaCallbacks defaultInstance = new StubMediaCallbacks();

	public static StubMediaCallbacks instance;

	/**
	 * Each item becomes a Bundle through i0_2(12), and the list goes under key "c" with value
	 * under "d". For example, two items and value 5 give a bundle holding a two-entry list and d =
	 * 5, which is then marshalled.
	 */
	public static byte[] toParcelBytes(long value, ItemList items) {
		i0_2 toBundle = new i0_2(12);
		ArrayList arrayList = new ArrayList(items.size());
		int size = items.size();
		for (int i = 0; i < size; i++) {
			arrayList.add((Bundle) toBundle.apply(items.get(i)));
		}
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("c", arrayList);
		bundle.putLong("d", value);
		// The Parcel is taken from the pool and recycled only after marshall, so it must not be
		// touched after the recycle call.
		Parcel obtain = Parcel.obtain();
		obtain.writeBundle(bundle);
		byte[] byteArray = obtain.marshall();
		obtain.recycle();
		return byteArray;
	}

	/**
	 * Checks run in a fixed order with isAssignableFrom, so a class that matches several types
	 * gets the first match. Any other class returns null, which callers must handle.
	 */
	public static com.facebook.internal.k_2 resolveShareMode(Class cls) {
		if (ShareLinkContent.class.isAssignableFrom(cls)) {
			return ShareContentFeature.SHARE_DIALOG;
		}
		if (SharePhotoContent.class.isAssignableFrom(cls)) {
			return ShareContentFeature.PHOTOS;
		}
		if (ShareVideoContent.class.isAssignableFrom(cls)) {
			return ShareContentFeature.VIDEO;
		}
		if (ShareMediaContent.class.isAssignableFrom(cls)) {
			return ShareContentFeature.MULTIMEDIA;
		}
		if (ShareCameraEffectContent.class.isAssignableFrom(cls)) {
			return CameraEffectShareFeature.SHARE_CAMERA_EFFECT;
		}
		if (ShareStoryContent.class.isAssignableFrom(cls)) {
			return StoryShareFeature.SHARE_STORY_ASSET;
		}
		return null;
	}

	// Named components get their factory wrapped; unnamed ones are passed through unchanged.
	public List wrapComponents(ComponentRegistrar componentRegistrar) {
		ArrayList arrayList = new ArrayList();
		List<ComponentSpec> components = (List<ComponentSpec>) componentRegistrar.getComponents();
		// Input order is kept, and every component appears once in the output, whether wrapped or
		// not.
		for (ComponentSpec component : components) {
			String name = component.name;
			if (name != null) {
				a0_2 factory = new a0_2(name, component, 12);
				// The rebuilt spec copies every field of the original except the factory.
				component = new ComponentSpec(name, component.providedInterfaces, component.dependencies, component.instantiation, component.type, factory, component.publishedEvents);
			}
			arrayList.add(component);
		}
		return arrayList;
	}

	/**
	 * task.primary must be a RoundedBackground and task.secondary a CardView, or the casts throw.
	 */
	public void updateCardPadding(TaskDispatcher task, float padding) {
		RoundedBackground background = (RoundedBackground) task.primary;
		CardView cardView = (CardView) task.secondary;
		boolean useCompatPadding = cardView.getUseCompatPadding();
		boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
		// Bounds are recomputed and a redraw requested only when padding or either card flag has
		// changed, so a repeat call with equal values does no drawing work.
		if (padding != background.padding || background.useCompatPadding != useCompatPadding || background.preventCornerOverlap != preventCornerOverlap) {
			background.padding = padding;
			background.useCompatPadding = useCompatPadding;
			background.preventCornerOverlap = preventCornerOverlap;
			background.updateBounds(null);
			background.invalidateSelf();
		}
		// With compat padding off, the insets are reset to zero.
		if (!cardView.getUseCompatPadding()) {
			task.setCardInsets(0, 0, 0, 0);
			return;
		}
		RoundedBackground currentBackground = (RoundedBackground) task.primary;
		float currentPadding = currentBackground.padding;
		float radius = currentBackground.radius;
		// Ceil rounds shadow padding up, for example 3.2 to 4, so integer insets never fall short
		// of the shadow.
		int horizontal = (int) Math.ceil(ShadowMetrics.horizontalPadding(currentPadding, radius, cardView.getPreventCornerOverlap()));
		int vertical = (int) Math.ceil(ShadowMetrics.verticalPadding(currentPadding, radius, cardView.getPreventCornerOverlap()));
		task.setCardInsets(horizontal, vertical, horizontal, vertical);
	}

	/**
	 * Values of any other type, and null, give null rather than a conversion, so Integer 1 passed
	 * here returns null.
	 */
	public Float asFloat(Object obj) {
		if (obj instanceof Float) {
			return (Float) obj;
		}
		return null;
	}

	public Integer asInteger(Object obj) {
		if (obj instanceof Integer) {
			return (Integer) obj;
		}
		return null;
	}

	public String asString(Object obj) {
		if (obj instanceof String) {
			return (String) obj;
		}
		return null;
	}

	// Fetches the time offset once; later calls return early.
	@Override
	public void load() {
		// The outer lock lets only one thread run b_2.a() at a time. The inner lock guards flag c
		// and offset d.
		synchronized (io.bidmachine.media3.exoplayer.util.b_2.a) {
			Object lock = io.bidmachine.media3.exoplayer.util.b_2.b;
			synchronized (lock) {
				if (io.bidmachine.media3.exoplayer.util.b_2.c) {
					return;
				}
			}
			long offset = io.bidmachine.media3.exoplayer.util.b_2.a();
			synchronized (lock) {
				SystemClock.elapsedRealtime();
				// The offset is stored before c turns true, under the same lock, so a reader that
				// sees c set also sees the offset.
				io.bidmachine.media3.exoplayer.util.b_2.d = offset;
				io.bidmachine.media3.exoplayer.util.b_2.c = true;
			}
		}
	}

	@Override
	public int d() {
		// Together with a(int), this lets callers walk codec indexes 0 to count minus one.
		return MediaCodecList.getCodecCount();
	}

	@Override
	public MediaCodecInfo a(int index) {
		return MediaCodecList.getCodecInfoAt(index);
	}

	@Override
	public boolean c(String str, MediaCodecInfo.CodecCapabilities capabilities) {
		return false;
	}

	@Override
	public boolean b(String str, String str2, MediaCodecInfo.CodecCapabilities capabilities) {
		// Returns true only for this exact, case-sensitive pair of strings.
		return "secure-playback".equals(str) && "video/avc".equals(str2);
	}

	@Override
	public f0_2 track(int id, int type) {
		// track, endTracks and q all throw, so this object cannot serve as output for an extractor
		// that reports tracks or a seek map.
		throw new UnsupportedOperationException();
	}

	@Override
	public void endTracks() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void q(z_2 map) {
		throw new UnsupportedOperationException();
	}

	@Override
	public z_2 e() {
		// Each call builds a new object.
		return new io.bidmachine.media3.extractor.q_2(-9223372036854775807L);
	}

	@Override
	public long getTime() {
		// Elapsed realtime counts from boot and does not jump when the wall clock is changed.
		return SystemClock.elapsedRealtime();
	}

	@Override
	public int m(io.bidmachine.media3.common.n_2 format) {
		return 1;
	}

	@Override
	public boolean o(io.bidmachine.media3.common.n_2 format) {
		return false;
	}

	@Override
	public io.bidmachine.media3.extractor.text.l_2 p(io.bidmachine.media3.common.n_2 format) {
		// o() is false for every format, so a caller that checks o() first never reaches this
		// throw.
		throw new IllegalStateException("This SubtitleParser.Factory doesn't support any formats.");
	}

	@Override
	public boolean t() {
		return true;
	}

	@Override
	public Object i(ServiceHolder serviceHolder) {
		// Creation is handed to AnalyticsConnectorRegistrar.zza with the given holder.
		return AnalyticsConnectorRegistrar.zza(serviceHolder);
	}

	/**
	 * This listener and the empty methods below ignore their arguments.
	 */
	@Override
	public void r(Throwable error) {
	}

	@Override
	public void u(Object obj, Throwable error) {
	}

	@Override
	public void z(Object obj, io.bidmachine.utils.lazy.b_2 lazy) {
	}

	@Override
	public void f(MenuModel menu, boolean allClosing) {
	}

	@Override
	public void l(String str, io.bidmachine.utils.lazy.b_2 lazy) {
	}

	@Override
	public void y(Object obj, io.bidmachine.utils.lazy.b_2 lazy) {
	}

	@Override
	public void x(io.bidmachine.utils.lazy.b_2 lazy) {
	}

	@Override
	public void w(io.bidmachine.utils.lazy.b_2 lazy) {
	}

	@Override
	public void s(String str) {
	}

	@Override
	public CharSequence k(Preference preference) {
		// A preference of any other type makes this cast throw ClassCastException.
		EditTextPreference editTextPreference = (EditTextPreference) preference;
		if (TextUtils.isEmpty(editTextPreference.getText())) {
			return editTextPreference.a.getString(2131952134);
		}
		return editTextPreference.getText();
	}

	@Override
	public void n(Object obj, String str) {
	}

	@Override
	public void d(String str) {
	}

	@Override
	public void g(long position) {
	}

	@Override
	public void w() {
	}

	@Override
	public void shutdown() {
	}

	@Override
	public boolean h() {
		return false;
	}

	@Override
	public boolean j(MenuModel menu) {
		return false;
	}

	@Override
	public void cancelLoad() {
	}

	@Override
	public void e(String str) {
	}

	@Override
	public long v(io.bidmachine.media3.extractor.n_2 input) {
		// Returns -1 without reading from the input.
		return -1;
	}
}
