// Stand-in for the pattern-lock view library, which no registry here serves:
// the callbacks PatternLockView sends while a pattern is drawn.
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;
import java.util.List;

public interface PatternLockViewListener {

    /** The first dot of a new pattern was hit. */
    void onStarted();

    /** A dot was added; the list is a copy of the pattern so far. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger was lifted after at least one dot; the list is a copy of the pattern. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** clearPattern() was called. */
    void onCleared();
}
