/*
 * Detects steps from a stream of integer three-axis acceleration samples and counts them only
 * after a run of regularly timed steps. For each sample the caller must call CalAcc and then
 * PedoAlgo. CalAcc keeps slow running means per axis, picks the axis with the largest mean as
 * dominant and high-pass filters it into calAcc; PedoAlgo tracks positive and negative envelopes,
 * derives thresholds from them, registers a step on each negative crossing after enough samples
 * and hands it to ValidateWalking. Long stretches without steps enter a power-down mode in which
 * CalAcc only compares sparse samples and sets memsPowerState for the caller to close the sensor.
 * Init must run after sensitivity is set and before the first sample.
 */
package com.sonyericsson.walkmate.pedometer;

/**
 * Step detection algorithm working on three-axis acceleration samples.
 */
public class ST_PedometerAlgorithm {
    static final int AXIS_X = 1;	//Indicates X Axis
    static final int AXIS_Y = 2;	//Indicates Y Axis
    static final int AXIS_Z = 3;	//Indicates Z Axis
    static final int LSENSIT = 1;	//Indicates Low pedometer sensitivity
    static final int MSENSIT = 2;	//Indicates Medium pedometer sensitivity
    static final int HSENSIT = 3;	//Indicates High pedometer sensitivity
    static final int MEMS_IS_UP = 1;
    static final int MEMS_IS_DOWN = 2;
    static final float thresholdLevelPercentRun = 0.4f;
    static final float thresholdLevelPercentWalk = 0.68f;
    static final float minDurationChange = 0.55f;
    static final float maxDurationChange = 1.8f;
    /**
     * Count of consecutive well-timed steps needed before counting starts; on reaching it all 8
     * are credited at once. It is also the longest mask length.
     */
    static final short validationStep = 8;
    /**
     * badStep reaching 4 restarts validation; this value minus 2 is the step count above which
     * step timing is checked.
     */
    static final short maxBadStep = 4;
    static final float lowSensitivityWalking = 3.5f;
    static final float mediumSensitivityWalking = 3.0f;
    static final float highSensitivityWalking = 2.0f;
    static final float envelopeMeanWeight = 0.9f;
    static final float envelopePosWeight = 0.1f;
    static final float envelopeMeanWeightStepValidation = 0.7f;
    static final float envelopePosWeightStepValidation = 0.3f;
    /**
     * A gap of more than 60 samples between steps restarts validation.
     */
    static final short noStepDetectionValidationTiming = 60;
    static final short envelopeMeanTimeDecay = 40;
    static final short autoDetectAxisTiming = 40;
    /**
     * After 920 samples without a step, power-down is entered; the counter is then held at 880 so
     * this check repeats every 40 samples.
     */
    static final short envelopeMeanTimeDecayLimit = 920;
    /**
     * Number of PedoAlgo calls of forced normal operation after activity wakes the algorithm;
     * without a step in that window it powers down again.
     */
    static final short powerUpTiming = 40;

    /**
     * Must be LSENSIT, MSENSIT or HSENSIT before Init; any other value leaves walking at its
     * previous value, which is 0 on a new instance.
     */
    public int sensitivity;
    private int steps;
    private short maskStep;
    private float thresholdLevelPercent;
    private int badStep;
    private boolean validationReachedStep;
    private boolean incrementStepAllowed;
    /**
     * Floor for both thresholds: cutoffp never falls below walking and cutoffm never rises above
     * -walking.
     */
    private float walking;
    private float envelopePos;
    private float prevEnvelopePos;
    private float envelopeNeg;
    private float envelopeMean;
    private boolean envelopeMeanStart;
    private float maxPos;
    private boolean posState;
    /**
     * Samples counted below envelopePos since the last positive re-entry, capped at maskStep; a
     * step needs it to reach maskStep, which keeps one stride from counting twice.
     */
    private int mask;
    private boolean Xover;
    private boolean stepProcessed;
    private int tmpStepCount;
    private int PrevSampleCount;
    private float cutoffp;
    private float cutoffm;
    private float calAcc;
    private float calAccX;
    private float calAccY;
    private float calAccZ;
    private int sampleCountSinceLastStep;
    private int sampleCountSinceLast2Step;
    private int sampleCountSinceLast3Step;
    private int sampleCountSinceLast4Step;
    private float meanX;
    private float meanY;
    private float meanZ;
    private boolean meanPosX;
    private boolean meanPosY;
    private boolean meanPosZ;
    private boolean checkDominant;
    private boolean start;
    private int dominantAxis;
    private boolean autoDetect;
    private boolean powerDown;
    private boolean sampleBeforePowerDownTaken;
    private int prevAccX;
    private int prevAccY;
    private int prevAccZ;
    /**
     * Read by the caller after each sample; MEMS_IS_DOWN means the algorithm wants the sensor
     * closed.
     */
    public int memsPowerState;
    private int sampleNbrAfterMemsIsUp;
    private boolean activityDetected;
    private boolean powerUp;
    private boolean normalOperation;
    private int deltamX;
    private int deltamY;
    private int deltamZ;
    private int powerOnThreshold;
    private int powerUpTimingCounter;
    private boolean powerUpExpired;
    private int powerUpTimingCounterInitVal;
    private boolean autoPowerOff;

    public void Init() {

        // Inits pedometer internals

        maskStep = validationStep;
        thresholdLevelPercent = thresholdLevelPercentWalk;
        badStep = 0;
        validationReachedStep = false;
        incrementStepAllowed = false;

        switch (sensitivity) {
            case LSENSIT:	// low sensitivity
                walking = lowSensitivityWalking;
                break;
            case MSENSIT:	// medium sensitivity
                walking = mediumSensitivityWalking;
                break;
            case HSENSIT:	// high sensitivity
                walking = highSensitivityWalking;
                break;
        }

        envelopePos = walking;
        prevEnvelopePos = 0f;
        envelopeNeg = -walking;
        envelopeMean = 0f;
        envelopeMeanStart = true;

        maxPos = 0f;
        posState = true;
        mask = 0;
        Xover = true;
        stepProcessed = true;

        tmpStepCount = 0;
        PrevSampleCount = 0;
        cutoffp = walking;
        cutoffm = -walking;

        calAcc = 0f;
        calAccX = 0f;
        calAccY = 0f;
        calAccZ = 0f;

        sampleCountSinceLastStep = 0;
        sampleCountSinceLast2Step = 0;
        sampleCountSinceLast3Step = 0;
        sampleCountSinceLast4Step = 0;

        meanX = 0f;
        meanY = 0f;
        meanZ = 0f;
        meanPosX = true;
        meanPosY = true;
        meanPosZ = true;
        checkDominant = true;
        start = true;

        dominantAxis = AXIS_X;

        autoDetect = true;
        steps = 0;
        powerDown = false;
        sampleBeforePowerDownTaken = false;
        prevAccX = 0;
        prevAccY = 0;
        prevAccZ = 0;
        memsPowerState = MEMS_IS_UP;
        sampleNbrAfterMemsIsUp = 0;
        activityDetected = true;
        powerUp = false;
        normalOperation = true;

        deltamX = 0;
        deltamY = 0;
        deltamZ = 0;
        powerOnThreshold = 2;
        powerUpTimingCounterInitVal = powerUpTiming;
        powerUpTimingCounter = powerUpTimingCounterInitVal;
        powerUpExpired = true;
        autoPowerOff = true;
    }

    /**
     * Running means give each new sample a weight of 5/800, so meanX 0 and X 160 give meanX 1. The
     * first sample, or the first after CheckDominantAxis sets start, seeds the means directly. On
     * equal magnitudes, X loses to Y or Z and Y loses to Z.
     */
    public void DominantAxis(int X, int Y, int Z) {

        // Find out dominant axis using running averages

        if (start) {
            meanX = X;
            meanY = Y;
            meanZ = Z;
            start = false;
        } else {

            meanX = (meanX * 795f + X * 5f) / 800f;
            meanY = (meanY * 795f + Y * 5f) / 800f;
            meanZ = (meanZ * 795f + Z * 5f) / 800f;

            if (checkDominant) {
                if (Math.abs(meanX) > Math.abs(meanY)) {
                    if (Math.abs(meanX) > Math.abs(meanZ)) {
                        dominantAxis = AXIS_X;
                    } else {
                        dominantAxis = AXIS_Z;
                    }
                } else if (Math.abs(meanY) > Math.abs(meanZ)) {
                    dominantAxis = AXIS_Y;
                } else {
                    dominantAxis = AXIS_Z;
                }
            }
        }

    }

    public void CalAcc(int X, int Y, int Z) {

        // Calculates acceleration based on sensors input
        // this function is called on new sensor values

        DominantAxis(X, Y, Z);
        // Limits dominant-axis updates to one per sample; CheckDominantAxis re-enables them at the
        // end of PedoAlgo.
        checkDominant = false;

        // Power consumption handling that should be executed every time we have new sensor samples
        if (powerDown) {
            // The first sample in power-down stores a reference and reports down. After the sensor
            // reopens, the first sample reports up while staying idle, and the second is compared
            // with the reference: all three deltas below 2 (say 1, 0, 1) keep it down, while any
            // delta of 2 or more (say 0, 3, 0) starts power-up.
            if (!sampleBeforePowerDownTaken) {
                prevAccX = X;
                prevAccY = Y;
                prevAccZ = Z;
                sampleBeforePowerDownTaken = true;
                memsPowerState = MEMS_IS_DOWN;
            } else {
                sampleNbrAfterMemsIsUp++;

                if (sampleNbrAfterMemsIsUp == 1) {
                    memsPowerState = MEMS_IS_UP;
                }

                if (sampleNbrAfterMemsIsUp < 2) {
                    // do nothing
                    activityDetected = false;
                    powerUp = false;
                    normalOperation = false;
                    powerDown = true;

                } else {
                    sampleNbrAfterMemsIsUp = 0;
                    // take a sample and check is activity is ok

                    deltamX = Math.abs(X - prevAccX);
                    deltamY = Math.abs(Y - prevAccY);
                    deltamZ = Math.abs(Z - prevAccZ);
                    prevAccX = X;
                    prevAccY = Y;
                    prevAccZ = Z;

                    if ((deltamX < powerOnThreshold) && (deltamY < powerOnThreshold) && (deltamZ < powerOnThreshold)) {
                        // power down
                        activityDetected = false;
                        normalOperation = false;
                        memsPowerState = MEMS_IS_DOWN;
                        powerDown = true;
                        powerUp = false;

                    } else {
                        // power up again
                        activityDetected = true;
                        powerDown = false;
                        powerUp = true;

                    }
                }
            }
        }

        // calAcc only changes while activity is detected; otherwise it keeps its last value.
        if (activityDetected) {

            //HighPassFilter
            calAccX = 0.2f * calAccX + 0.8f * (X - meanX);
            calAccY = 0.2f * calAccY + 0.8f * (Y - meanY);
            calAccZ = 0.2f * calAccZ + 0.8f * (Z - meanZ);

            // sign correction by axis orientation
            if (meanX > 4) {
                meanPosX = true;
            } else if (meanX < -4) {
                meanPosX = false;
            }
            if (!meanPosX) {
                calAccX = -calAccX;
            }

            if (meanY > 4) {
                meanPosY = true;
            } else if (meanY < -4) {
                meanPosY = false;
            }
            if (!meanPosY) {
                calAccY = -calAccY;
            }

            if (meanZ > 4) {
                meanPosZ = true;
            } else if (meanZ < -4) {
                meanPosZ = false;
            }
            if (!meanPosZ) {
                calAccZ = -calAccZ;
            }

            // Only the dominant axis feeds step detection.
            if (dominantAxis == AXIS_X) {
                calAcc = calAccX;
            } else if (dominantAxis == AXIS_Y) {
                calAcc = calAccY;
            } else if (dominantAxis == AXIS_Z) {
                calAcc = calAccZ;
            }

        }

    }

    public int GetSteps() {

        // Returns the current number of steps

        return steps;

    }

    public void PedoAlgo() {

        // Runs the pedometer algorithm on the last sample: thresholds, step detection etc.

        if (powerUp) // handle power up
        {
            // Counts down 40 samples of forced normal operation; when they run out without a step
            // it returns to power-down, and clearing sampleBeforePowerDownTaken makes the next
            // CalAcc take a new reference.
            if (powerUpTimingCounter > 0)
            {
                powerUpTimingCounter--;
                normalOperation = true;
                activityDetected = true;
                powerDown = false;
                powerUpExpired = false;
            }
            else
            {
                normalOperation = false;
                powerUp = false;
                powerDown = true;
                powerUpTimingCounter = powerUpTimingCounterInitVal;
                activityDetected = false;
                powerUpExpired = true;
                sampleBeforePowerDownTaken = false;
            }
        }

        if (normalOperation) {

            //Envelope detection

            if (calAcc > envelopePos) {
                maxPos = Math.max(calAcc,maxPos);
                envelopePos = calAcc;
            } else {
                envelopePos = 0.8766f * envelopePos;
            }

            if (calAcc < envelopeNeg) {
                envelopeNeg = calAcc;
            } else {
                envelopeNeg = 0.8888f * envelopeNeg;
            }

            // Thresholding

            cutoffp = thresholdLevelPercent * envelopePos;
            if (cutoffp < walking) {
                cutoffp = walking;
            }
            cutoffm = thresholdLevelPercent * envelopeNeg;
            if (cutoffm > -walking) {
                cutoffm = -walking;
            }

            // Step detection

            if (calAcc < cutoffm && posState) {
                Xover = true;
                if (envelopeMeanStart) {
                    envelopeMean = envelopePos;
                    envelopeMeanStart = false;
                } else {
                    envelopeMean = envelopeMeanWeight * envelopeMean + envelopePosWeight * Math.max(envelopePos,prevEnvelopePos);
                }
                posState = false;
            } else if (calAcc > cutoffp && !posState) {
                //we now have the basic conditions to step
                if (mask >= maskStep) {
                    posState = true;
                    mask = 0;

                    if (envelopeMean >= 32) {
                        thresholdLevelPercent = thresholdLevelPercentRun;
                    } else {
                        thresholdLevelPercent = thresholdLevelPercentWalk;
                    }

                    if (envelopeMean > 25) {
                        maskStep = 2;
                    } else if (envelopeMean < 4) {
                        maskStep = validationStep;
                    } else {
                        maskStep = 5;
                    }
                }
            }
            if (mask < maskStep && calAcc < envelopePos) {
                mask++;
            }
            // Registers one step per crossover once mask reaches maskStep, which can happen on the
            // crossing sample itself if mask was already full.
            if (Xover && mask >= maskStep) {
                Xover = false;
                stepProcessed = false;
            }

            // Step validation using validationStep

            if (!Xover && !stepProcessed) {
                // ValidateWalking reads sampleCountSinceLastStep before it is cleared here. A step
                // during power-up ends the power-up window and keeps normal operation on.
                stepProcessed = true;
                ValidateWalking();
                sampleCountSinceLastStep = 0;

                if (powerUp)
                {
                    powerDown = false;
                    powerUp = false;
                    powerUpTimingCounter = powerUpTimingCounterInitVal;
                    powerUpExpired = true;
                }

            }
        }

        // periodic tasks, limited to the sampling frequency
        sampleCountSinceLastStep++;

        // To avoid countinously high envelopeMean values, if no steps are detected for some time
        if (sampleCountSinceLastStep >= envelopeMeanTimeDecay) {
            // After 40 samples without a step, envelopeMean shrinks by 10% per sample (30, 27,
            // 24.3), moving back toward walking level and longer masks.
            envelopeMean = envelopeMean * 0.9f;
        }

        if (sampleCountSinceLastStep >= envelopeMeanTimeDecayLimit) {
            sampleCountSinceLastStep = 880;
            if (autoPowerOff)
            {
                // Power-down is entered only when not already down and when no power-up window is
                // running.
                if ((!powerDown)&&(powerUpExpired))
                {
                    powerDown = true;
                    activityDetected = false;
                    normalOperation = false;
                    sampleBeforePowerDownTaken = false;
                    powerUpTimingCounter = powerUpTimingCounterInitVal;
                }
            }
        }

        // Dominant axis re-check
        CheckDominantAxis();
    }

    /**
     * Re-enables the dominant-axis choice for the next sample. Whenever the sample count since the
     * last step is a multiple of 40, including during the 880 to 920 hold, it sets start so the
     * next DominantAxis reseeds the means from the raw sample.
     */
    public void CheckDominantAxis() {

        // if dominat axis selection is enabled, Every autoDetectAxisTiming
        // clear "start" flag and also allow dominantAxis variable to be
        // updated within DominantAxis function if checkDominant is true

        if (autoDetect) {
            checkDominant = true;

            if (sampleCountSinceLastStep % autoDetectAxisTiming == 0) {
                //re-enter checkdominantaxis routine
                start = true;
            }

        }
    }

    /**
     * Returns true when this step was counted. Once tmpStepCount exceeds 2, the last two intervals
     * must sum to more than 0.55 and less than 1.8 times the two intervals before them; with a
     * previous sum of 40, sums from 23 to 71 pass. A first bad step subtracts 1, later ones
     * subtract 2, and reaching exactly 0 clears badStep.
     */
    public boolean ValidateWalking() {

        // Step validation

        boolean retVal = false;

        prevEnvelopePos = maxPos;
        maxPos = 0;

        if (tmpStepCount > maxBadStep - 2) {
            if (sampleCountSinceLastStep + sampleCountSinceLast2Step > PrevSampleCount * minDurationChange &&
                    sampleCountSinceLastStep + sampleCountSinceLast2Step < PrevSampleCount * maxDurationChange) {
                tmpStepCount++;
            } else {
                if (badStep <= 0) {
                    tmpStepCount--;
                    badStep++;
                } else {
                    tmpStepCount -= 2;
                    badStep++;
                }

                if (tmpStepCount == 0) {
                    badStep = 0;
                }
            }
        } else {
            tmpStepCount++;
        }

        // Too many bad steps or too long a gap restarts validation, and counting must be earned
        // again with 8 good steps.
        if (badStep >= maxBadStep || sampleCountSinceLastStep > noStepDetectionValidationTiming) {
            incrementStepAllowed = false;
            validationReachedStep = false;

            tmpStepCount = 0;
            badStep = 0;

        }

        // Until validation passes, envelopeMean follows peaks faster, with weights 0.7/0.3 instead
        // of 0.9/0.1. Once passed, eight regular steps move steps from 0 to 8 and each later step
        // adds 1.
        if (tmpStepCount < validationStep && !incrementStepAllowed) {
            validationReachedStep = false;
            envelopeMean = envelopeMeanWeightStepValidation * envelopeMean + envelopePosWeightStepValidation * Math.max(envelopePos,prevEnvelopePos);
        } else {
            incrementStepAllowed = true;
            if (!validationReachedStep) {
                validationReachedStep = true;
                steps += validationStep;
            } else {
                steps++;
            }
            retVal = true;
        }

        // tmpStepCount restarts every 8 steps, but incrementStepAllowed stays set, so counting
        // continues one step at a time.
        if (tmpStepCount >= validationStep) {
            badStep = 0;
            tmpStepCount = 0;
        }

        // Shifts the interval history so that PrevSampleCount holds the two intervals before the
        // newest two for the next timing check.
        sampleCountSinceLast4Step = sampleCountSinceLast3Step;
        sampleCountSinceLast3Step = sampleCountSinceLast2Step;
        sampleCountSinceLast2Step = sampleCountSinceLastStep;
        PrevSampleCount = sampleCountSinceLast4Step + sampleCountSinceLast3Step;

        return retVal;
    }
}
