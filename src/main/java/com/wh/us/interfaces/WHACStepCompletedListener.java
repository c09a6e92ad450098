package com.wh.us.interfaces;

/**
 * Told whether the requirements of a sign-up step are complete.
 */
public interface WHACStepCompletedListener {

    void onStepRequirementsCompletedForStep(int stepNumber);

    void onStepRequirementsIncompleteForStep(int stepNumber);
}
