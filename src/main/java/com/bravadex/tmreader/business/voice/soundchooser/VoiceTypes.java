/*
 * Holds the voice types in the order the list shows them and the speed options in index order for
 * the speed bar. It also gives a display name for voice types 0 to 3 and an empty name for any
 * other type.
 */
package com.bravadex.tmreader.business.voice.soundchooser;

public class VoiceTypes {
    public static int[] voiceTypes = new int[]{1, 2, 0, 3};
    public static final float[] speedOptions = new float[]{1.7f, 1.3f, 1.1f, 1.0f, 0.9f, 0.8f, 0.7f};

    public static String getVoiceName(int voiceType) {
        String name = "";
        switch (voiceType) {
            case 0:
                name = "清爽音";
                break;
            case 1:
                name = "萌妹音";
                break;
            case 2:
                name = "正太音";
                break;
            case 3:
                name = "萌娃音";
                break;
        }
        return name;
    }

}
