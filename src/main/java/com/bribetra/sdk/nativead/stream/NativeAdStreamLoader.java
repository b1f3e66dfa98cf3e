/*
 * Keeps track of native ads placed at ad slots of a content stream, which is a list that mixes
 * content rows with ad rows. The ads map holds one wrapper for each stream position that has been
 * filled. The displayedPositions set holds the positions whose ad has been reported as loaded.
 * loadBetween takes wrappers from the pool and fills free slots. A loaded wrapper is passed
 * through notifyAdLoaded to the EventListener, and the remove methods send onAdRemoved.
 * getRealPosition and getPosition translate between cursor positions and stream positions, and
 * they count slots that are not displayed as absent. Every read or write of ads and
 * displayedPositions holds the lock on ads.
 */
package com.bribetra.sdk.nativead.stream;

import com.bribetra.sdk.NativeAd;
import com.bribetra.sdk.NativeAdOptions;
import com.bribetra.sdk.mediation.nativead.MediationNativeAd;
import com.bribetra.sdk.nativead.pool.NativeAdLoadingPool;
import com.bribetra.sdk.nativead.pool.NativeAdWrapper;
import com.bribetra.sdk.util.listener.ListenerCallback;
import com.bribetra.sdk.util.ListenerNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NativeAdStreamLoader {

    private NativeAdStreamPositions positions = null;
    private NativeAdLoadingPool pool = null;
    private NativeAdOptions options = null;
    private EventListener listener = null;
    private boolean async = false;

    private boolean destroyed = false;
    /**
     * Keyed by absolute stream position. This map is also the monitor that guards both
     * collections.
     */
    final Map<Integer, NativeAdWrapper> ads = new HashMap<>();
    /**
     * Positions whose load was reported to the listener. Only these count as occupying a row in
     * cursor positions.
     */
    private Set<Integer> displayedPositions = new HashSet<>();

    private final NativeAdWrapper.EventListener adListener = new NativeAdWrapper.EventListener() {
        @Override
        public void onAdLoaded(NativeAdWrapper nativeAdWrapperImpl) {
            // The lookup compares by identity, so a wrapper removed before it finished loading
            // gets null and sends no notification.
            final Integer adPosition = NativeAdStreamLoader.this.findAdPosition(nativeAdWrapperImpl);
            if (adPosition != null)
                NativeAdStreamLoader.this.notifyAdLoaded(adPosition, nativeAdWrapperImpl);
        }

        @Override
        public void onLoadError(NativeAdWrapper nativeAdWrapperImpl, String s) {
            NativeAdStreamLoader.this.findAdPosition(nativeAdWrapperImpl);
        }

        @Override
        public void onAdClicked(NativeAdWrapper nativeAdWrapperImpl) {
        }
    };

    public NativeAdStreamLoader(NativeAdLoadingPool nativeAdLoadingPool, NativeAdStreamPositions nativeAdStreamPositions) {
        this(nativeAdLoadingPool, nativeAdStreamPositions, (byte) 0);
    }

    /**
     * The byte argument is ignored. Both construction paths set async to true and start with
     * default options.
     */
    private NativeAdStreamLoader(NativeAdLoadingPool nativeAdLoadingPool, NativeAdStreamPositions nativeAdStreamPositions, byte z) {
        this.pool = nativeAdLoadingPool;
        this.positions = nativeAdStreamPositions;
        this.async = true;
        this.options = new NativeAdOptions.Builder().build();
    }

    public void loadBetween(int startOffset, int endOffset) {
        // New options are built from the current options, so a later setOptions call affects the
        // next call and not wrappers already placed.
        synchronized (this.ads) {
            if (!this.destroyed) {
                // Only slots that have no wrapper yet, so calling this again over an overlapping
                // range requests only the new slots.
                final List<Integer> positionsBetween = getPositionsBetween(startOffset, endOffset);
                // Asks for exactly one ad per free slot. The pool may return fewer, and then the
                // loop below leaves the last slots empty.
                List<NativeAdWrapper> wrappers = this.pool.get(new NativeAdOptions.Builder(this.options).withNbAds(positionsBetween.size()).build());
                Iterator<Integer> positionIterator = positionsBetween.iterator();
                Iterator<NativeAdWrapper> wrapperIterator = wrappers.iterator();
                // Pair each free ad position with a wrapper from the pool
                while (positionIterator.hasNext() && wrapperIterator.hasNext()) {
                    int position = positionIterator.next();
                    final NativeAdWrapper next2 = wrapperIterator.next();
                    next2.setSafe(true);
                    // Registered before the map insert. A load that completes later is reported
                    // through adListener, which finds the position in ads.
                    next2.registerEventListener(this.adListener);
                    this.ads.put(position, next2);
                    // A wrapper that already has content gets no later load event, so it is
                    // reported here.
                    if (next2.hasContent()) {
                        this.notifyAdLoaded(position, next2);
                    }
                }
            }
            return;
        }
    }

    final void notifyAdLoaded(final int adPosition, final NativeAdWrapper adWrapper) {
        if (this.async) {
            // The position is marked displayed inside the callback, just before the listener runs.
            // Position translation therefore counts the slot only once it has been reported.
            ListenerNotifier.notifyListener("NativeAdStreamLoader.notifyAdLoaded", this.listener, new ListenerCallback() {
                @Override
                public final void call(Object listener2) {
                    final EventListener listener = (EventListener) listener2;
                    synchronized (NativeAdStreamLoader.this.ads) {
                        NativeAdStreamLoader.this.displayedPositions.add(adPosition);
                    }
                    listener.onAdLoaded(adPosition, adWrapper);
                }
            });
        } else {
            synchronized (this.ads) {
                this.displayedPositions.add(adPosition);
            }
            if (this.listener != null) {
                this.listener.onAdLoaded(adPosition, adWrapper);
            }
        }
    }

    private List<Integer> getPositionsBetween(int i, int i2) {
        // The returned list is changed in place, so the list from positions must support removal.
        List<Integer> a = this.positions.getAdPositionsBetween(i, i2);
        synchronized (this.ads) {
            Iterator<Integer> it = a.iterator();
            while (it.hasNext()) {
                if (this.ads.containsKey(it.next())) {
                    it.remove();
                }
            }
        }
        return a;
    }

    public void removeAllDisplayedAds() {
        synchronized (this.ads) {
            if (!this.destroyed) {
                // Iterates over a copy, because removeAd removes entries from displayedPositions
                // during the loop.
                Iterator it = new ArrayList(this.displayedPositions).iterator();
                while (it.hasNext()) {
                    removeAd(((Integer) it.next()).intValue());
                }
            }
        }
    }

    public int removeDisplayedAdsBetween(int i, int i2) {
        int nbAdsBetween = 0;
        synchronized (this.ads) {
            if (!this.destroyed && i < i2) {
                for (Integer num : this.positions.getAdPositionsBetween(i, i2)) {
                    NativeAdWrapper nativeAdWrapperImpl = (NativeAdWrapper) this.ads.get(num);
                    boolean z = false;
                    if (nativeAdWrapperImpl != null && nativeAdWrapperImpl.hasContent()) {
                        NativeAd nativeAd = nativeAdWrapperImpl.getNativeAd();
                        // An ad is removed only if it has content, is a MediationNativeAd, and its
                        // state is flagged removable. Other slots in the range keep their ads.
                        if ((nativeAd instanceof MediationNativeAd)) {
                            z = ((MediationNativeAd) nativeAd).state.removable;
                        }
                    }
                    if (z) {
                        removeAd(num.intValue());
                    }
                }
            }
        }
        return nbAdsBetween;
    }

    private void removeAd(int absolutePosition) {
        synchronized (this.ads) {
            // Computed before the removal. Once the position leaves displayedPositions,
            // getPosition would return -1 for this ad slot.
            final int adRatio = this.getPosition(absolutePosition);
            NativeAdWrapper removedAdWrapper = this.ads.remove(absolutePosition);
            this.displayedPositions.remove(absolutePosition);
            this.notifyAdRemoved(absolutePosition, removedAdWrapper, adRatio);
        }
    }

    private void notifyAdRemoved(final int absolutePosition, final NativeAdWrapper removedAdWrapper, final int adPosition) {
        if (this.listener != null) {
            // Called while the ads lock is held. A listener that blocks here also blocks every
            // other method that takes this lock.
            this.listener.onAdRemoved(absolutePosition, removedAdWrapper, adPosition);
        }
    }

    public void destroy() {
        synchronized (this.ads) {
            // After this, loadBetween and the remove methods do nothing. The wrappers stay in ads,
            // so getAd can still return destroyed wrappers.
            if (!this.destroyed) {
                this.destroyed = true;
                for (NativeAdWrapper nativeAdWrapperImpl : this.ads.values()) {
                    nativeAdWrapperImpl.destroy();
                }
            }
        }
    }

    public NativeAdWrapper getAd(int i) {
        NativeAdWrapper nativeAdWrapperImpl;
        synchronized (this.ads) {
            nativeAdWrapperImpl = this.ads.get(i);
        }
        return nativeAdWrapperImpl;
    }

    public int getNbAds(int position) {
        // Cursor position 0 has nothing before it.
        if (position == 0) {
            return 0;
        }
        synchronized (this.ads) {
            int i = 0;
            // The translation is done by positions, and displayed slots strictly before its result
            // are counted.
            final int matchingPositionInFinalStream = this.positions.getMatchingPositionInFinalStream(position - 1);
            for (Integer intValue : this.displayedPositions) {
                if (intValue < matchingPositionInFinalStream) {
                    i++;
                }
            }
            return i;
        }
    }

    //getNbAds : number of displayed ads before a cursor position
    //getRealPosition : cursor position -> stream position
    //getPosition : stream position -> cursor position
    public int getRealPosition(int position) {
        int realPosition = position;
        // The early break assumes fixedPositions is in ascending order.
        List<Integer> listOfAdsPositions = Collections.unmodifiableList(positions.fixedPositions);
        for(int i : listOfAdsPositions) {
            // Compares against the running realPosition, so each hidden slot that is skipped can
            // bring the next slot into range. Example: fixed slots [2, 5], only 5 displayed,
            // cursor 4. Slot 2 is hidden, so the result becomes 5. Slot 5 is displayed, so it
            // stays 5.
            if (i > realPosition) {
                break;
            }
            if (!isDisplayed(i)) {
                realPosition++;
            }
        }
        int frequency = positions.repeatInterval;
        if (frequency > 0) {
            // Repeating slots are firstRepeatPosition plus multiples of repeatInterval + 1. Each
            // hidden slot at or below the running position shifts the result by one.
            for (int i = positions.getFirstRepeatPosition(); realPosition >= i; i += frequency + 1) {
                if (!isDisplayed(i)) {
                    realPosition++;
                }
            }
        }

        return realPosition;
    }

    private boolean isDisplayed(int position) {
        synchronized (this.ads) {
            if (!displayedPositions.contains(position)) {
                return false;
            }
        }
        return true;
    }

    public int getPosition(int position) {
        // A hidden ad slot has no cursor position.
        if (positions.isAd(position) && !isDisplayed(position)) {
            return -1;
        }
        int streamPosition = position;
        List<Integer> listOfAdsPositions = Collections.unmodifiableList(positions.fixedPositions);
        for(int i : listOfAdsPositions) {
            // Compares against the original stream position. Same example as before: stream 5
            // minus hidden slot 2 gives cursor 4, so this is the inverse of getRealPosition.
            if (i >= streamPosition) {
                break;
            }
            if (!isDisplayed(i)) {
                position--;
            }
        }
        int frequency = positions.repeatInterval;
        if (frequency > 0) {
            // Strictly below the stream position, so a displayed repeating slot is not subtracted
            // from its own position.
            for (int i = positions.getFirstRepeatPosition(); streamPosition > i; i += frequency + 1) {
                if (!isDisplayed(i)) {
                    position--;
                }
            }
        }

        return position;
    }

    /**
     * A linear scan by identity. It returns null when the wrapper is no longer in ads.
     */
    private Integer findAdPosition(NativeAdWrapper nativeAdWrapperImpl) {
        synchronized (this.ads) {
            for (Map.Entry entry : this.ads.entrySet()) {
                if (entry.getValue() == nativeAdWrapperImpl) {
                    return (Integer) entry.getKey();
                }
            }
            return null;
        }
    }

    /**
     * Not synchronized. Notifications read the field at the time they are sent.
     */
    public void setEventListener(EventListener eventListener) {
        this.listener = eventListener;
    }

    public void setOptions(NativeAdOptions nativeAdOptions) {
        this.options = nativeAdOptions;
    }

    public interface EventListener {

        void onAdLoaded(int pos, NativeAdWrapper nativeAdWrapper);

        /**
         * pos is the absolute stream position and realPos is the cursor position, computed before
         * the removal.
         */
        void onAdRemoved(int pos, NativeAdWrapper nativeAdWrapper, int realPos);
    }
}
