/*
 * Binds each Program to a program_item row with its start text and info, and shows the archive
 * mark only when the channel has an archive and the programme started within the last archiveHours
 * hours.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import iptv.model.Program;
import tv.gudzontv.mobile.R;

/**
 * Programmes of a day: start time and title; those still in the channel's archive are marked.
 */
public class ProgramAdapter extends ArrayAdapter<Program> {

    private final boolean hasArchive;
    private final int archiveHours;

    public ProgramAdapter(Context context, List<Program> programs, boolean hasArchive, int archiveHours) {
        super(context, R.layout.program_item, programs);
        this.hasArchive = hasArchive;
        this.archiveHours = archiveHours;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.program_item, parent, false);
        Program program = getItem(position);
        ((TextView) view.findViewById(R.id.start_time)).setText(program.getStartText());
        ((TextView) view.findViewById(R.id.channel_info)).setText(program.getInfo());
        // Epoch seconds, the unit that program.getStart() is compared in below.
        long now = System.currentTimeMillis() / 1000;
        // The long literal keeps the hours-to-seconds product from overflowing int. With
        // archiveHours 72 the window is 259200 seconds, so a programme that started 2 hours ago is
        // marked, while one starting later or 73 hours back is not.
        boolean archived = hasArchive && program.getStart() < now && program.getStart() > now - archiveHours * 3600L;
        view.findViewById(R.id.program_archive).setVisibility(archived ? View.VISIBLE : View.GONE);
        return view;
    }
}
