// Stand-in for the FreeWheel AdManager SDK (not served): an ad context: one ad request and the slots it answers.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.List;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {
    void setActivity(Activity activity);

    void registerVideoDisplayBase(FrameLayout videoDisplayBase);

    void loadExtension(String extensionName);

    IConstants getConstants();

    void addEventListener(String eventType, IEventListener listener);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);

    List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass timePositionClass);

    ISlot getSlotByCustomId(String customId);

    void setAdVolume(float volume);

    void setVideoState(IConstants.VideoState videoState);

    void setActivityState(IConstants.ActivityState activityState);

    void dispose();
}
