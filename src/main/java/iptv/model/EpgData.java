package iptv.model;

import iptv.api.ApiResponse;
import java.util.ArrayList;

/**
 * Reply to epg: one channel's programmes for a day, in order.
 */
public class EpgData extends ApiResponse {

    /**
     * Has no empty default, so it is null until set.
     */
    private ArrayList<Program> programs;

    public ArrayList<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(ArrayList<Program> programs) {
        this.programs = programs;
    }
}
