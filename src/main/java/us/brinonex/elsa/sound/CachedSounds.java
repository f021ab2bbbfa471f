package us.brinonex.elsa.sound;

import java.util.HashMap;
import java.util.Map;

import us.brinonex.elsa.R;

/**
 * Lazily built lookup from ARPAbet phoneme symbols to bundled raw audio resource ids, shared by
 * all callers.
 */
public class CachedSounds {

    /**
     * Stays null until the first call to getArpabetSoundMapList, then holds the same map for the
     * life of the process.
     */
    private static Map<String, Integer> arpabetSoundMap = null;

    /**
     * Keys are upper-case symbols, so lookups are case-sensitive and an unknown symbol yields null
     * from get. "SCHWA" is spelled out, unlike the other two-letter codes.
     */
    private static Map<String, Integer> createArpabetSoundMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("P", R.raw.puh_1);
        map.put("B", R.raw.buh_2);
        map.put("T", R.raw.tuh_3);
        map.put("D", R.raw.duh_4);
        map.put("K", R.raw.kuh_5);

        map.put("G", R.raw.guh_6);
        map.put("CH", R.raw.cha_7);
        map.put("JH", R.raw.jha_8);
        map.put("F", R.raw.fuh_9);
        map.put("V", R.raw.vuh_10);

        map.put("TH", R.raw.arpabet_11_thha);
        map.put("DH", R.raw.the_12);
        map.put("S", R.raw.suh_13);
        map.put("Z", R.raw.zuh_14);
        map.put("SH", R.raw.shu_15);

        map.put("ZH", R.raw.zjha_16);
        map.put("HH", R.raw.huh_17);
        map.put("M", R.raw.muh_18);
        map.put("N", R.raw.nuh_19);
        map.put("NG", R.raw.ng_20_1);

        map.put("L", R.raw.luh_21);
        map.put("R", R.raw.ruh_22);
        map.put("W", R.raw.wuh_23);
        map.put("Y", R.raw.yuh_24);
        map.put("DX", R.raw.dx_25);

        map.put("Q", R.raw.q_26);
        map.put("AE", R.raw.aah_package_29);
        map.put("AH", R.raw.uh_lovely_31);
        map.put("UH", R.raw.oo_goodness_32);
        map.put("IY", R.raw.eee_machine_33);

        map.put("EY", R.raw.ay_facial_34);
        map.put("AY", R.raw.eye_friday_35);
        map.put("OY", R.raw.oy_destroy_36);
        map.put("UW", R.raw.oo_foolish_37);
        map.put("OW", R.raw.oh_shoulder_38);

        map.put("AW", R.raw.ow_roundabout_39);
        map.put("IH", R.raw.eah_disappear_40);
        map.put("EH", R.raw.ai_staircase_41);
        map.put("AA", R.raw.ah_father_42);
        map.put("AO", R.raw.o_northern_43);

        map.put("ER", R.raw.ea_learner_45);
        map.put("SCHWA", R.raw.uh_about_46);

        return map;
    }

    /**
     * The null check and assignment are not synchronized, so two threads racing here may each
     * build a map; either result has the same contents. The returned map is the live cached
     * instance, so any put or remove by a caller changes it for everyone.
     */
    public static Map<String, Integer> getArpabetSoundMapList() {
        if (arpabetSoundMap == null) {
            arpabetSoundMap = createArpabetSoundMap();
        }

        return arpabetSoundMap;
    }
}
