// Stand-in for the Inno short-video SDK's image-process engine (a renderer): a filter over a time range of a session.
package sdk.android.innshortvideo.innimageprocess.filter.engine;

public class EngineFilter {

    public enum InnoEngineEffectType {
        InnoEngineEffect_SMOOTH
    }

    protected InnoEngineEffectType mEffectType;
    protected long mStartTime;
    protected long mEndTime = Long.MAX_VALUE;
    protected boolean mInitialized;

    public void initialize() {
        mInitialized = true;
    }

    public void release() {
        mInitialized = false;
    }

    public void setEffectType(InnoEngineEffectType effectType) {
        mEffectType = effectType;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }
}
