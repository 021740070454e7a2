/*
 * Shows a settings screen with five server-side values (buffer, stream server, disposition,
 * bitrate, timezone) and two local ones (player choice and the auto-in toggle, kept in
 * SharedPreferences). When the activity is created, the five values are requested in parallel.
 * Each callback stores its response in the shared static settings object, enables its row and
 * fills its text; rows start disabled, so a row can be opened only after its data has arrived.
 * Clicking a row copies the option list and current index into static fields, then shows
 * SettingsDialogFragment with a numeric id, which reads those same statics. Picking an option
 * writes it into settings, updates the row text, marks settingsChanged and calls saveSettings,
 * which sends the settings and reports errors through toastCallback.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Arrays;

import iptv.api.ApiResponse;
import app.listener.ResponseListener;
import iptv.model.BitrateResponse;
import iptv.model.BufferResponse;
import iptv.model.ChannelSettings;
import iptv.model.DispositionResponse;
import iptv.model.IpEntry;
import iptv.model.LoginResponse;
import iptv.model.StreamServerResponse;
import iptv.model.TimezoneResponse;
import app.network.BitrateRequest;
import app.network.BufferRequest;
import app.network.FetchStreamServerTask;
import app.network.FetchTimeshiftTask;
import app.network.FetchTimezoneTask;
import app.network.SaveSettingsTask;
import app.report.ReportSender;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ReportMessage;
import tv.gudzontv.mobile.R;

public class ChangeSettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Option arrays are refilled from the latest response each time a row is clicked, just before
     * its dialog opens; the dialogs read them by the picked position.
     */
    private static String[] bufferOptions;
    private static String[] dispositionOptions;
    private static String[] serverNames;
    private static String[] serverIds;
    private static String[] bitrateOptions;
    /**
     * Names listed in the player dialog; the row text uses playerLabels at the same stored index,
     * so both arrays must keep the same order and length.
     */
    private static String[] playerNames = new String[]{"Exo Player","Native Player", "Сторонний плеер"};
    /**
     * Twenty-five offsets from -12 to 12. Position i is paired with timezoneLabels[i], so the
     * resource array must list its labels in this order; the value at the picked position is what
     * gets saved.
     */
    private static String[] timezoneValues = new String[]{"-12","-11","-10","-9","-8","-7","-6","-5","-4","-3","-2","-1","0","1",
            "2","3","4","5","6","7","8","9","10","11","12"};
    /**
     * Loaded from resources in initViews, so it is set before any timezone dialog can open.
     */
    private static String[] timezoneLabels;
    private static String[] playerLabels = new String[]{"Exo Player","Native Player", "Сторонний плеер"};
    /**
     * Display labels matched to the server's bitrate options by position: option i is shown as
     * label i, so only as many labels as options are listed, and options past them are not shown.
     */
    private static String[] bitrateLabels = new String[]{"Премиум", "Стандарт","Эко","Мобильный"};

    /**
     * One shared settings object holds every fetched response; SaveSettingsTask sends all of them
     * that are filled.
     */
    private static ChannelSettings settings = new ChannelSettings();
    /**
     * Preselected positions for the single-choice dialogs, set in onClick. If the current value
     * matches no option, the index keeps whatever it held before, because these fields are static.
     */
    private static int bufferIndex;
    private static int dispositionIndex;
    private static int serverIndex;
    private static int timezoneIndex;
    private static int bitrateIndex;
    private static int playerIndex;
    /**
     * Set in initViews; the static toastCallback and saveSettings use it because they have no
     * fragment instance to ask.
     */
    private static FragmentActivity activity;
    /**
     * Static so the static dialog fragment can update the row texts after a choice.
     */
    private static TextView bufferText;
    private static TextView dispositionText;
    private static TextView serverText;
    private static TextView timezoneText;
    private static TextView bitrateText;
    private static TextView playerText;

    /**
     * Opened privately under "IPTV" in initViews; holds "autoIn" and "playerChosen".
     */
    private static SharedPreferences preferences;

    /**
     * Created in onActivityCreated just before fetchSettings passes them to the requests, so they
     * must be assigned first or the requests would get null listeners.
     */
    private ResponseListener dispositionCallback;
    private ResponseListener bufferCallback;
    private ResponseListener serverCallback;
    private ResponseListener bitrateCallback;
    private ResponseListener timezoneCallback;
    /**
     * Reset to false by initViews and set to true by any server-side choice; it is never cleared
     * afterwards, so each later choice on the same screen sends the settings again.
     */
    private static boolean settingsChanged;

    /**
     * True when the activity shows a visible settings_channel_fragment pane; openChannels uses it
     * to choose where the channel settings go.
     */
    private boolean usesContainer;

    /**
     * Reports the save result. A non-empty err is shown as is. Otherwise the response is cast to
     * ApiResponse, and its error, if any, is mapped to a message; nothing is shown on success. A
     * null response with an empty err shows the generic corrupt-response string. err is expected
     * to be non-null.
     */
    private static ResponseListener toastCallback = new ResponseListener() {
        @Override
        public void onResponse(Object obj, String err) {
            if (activity != null) {
                if (!err.isEmpty()) {
                    Toast.makeText(activity, err, Toast.LENGTH_SHORT).show();
                } else if (obj != null) {
                    ApiResponse resp = (ApiResponse) obj;
                    if (resp.getError() != null) {
                        Toast.makeText(activity, AppUtils.getErrorMessage(resp.getError(), activity), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.server_response_corr), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Starts all five requests at once without waiting. Responses can arrive in any order, and
     * each callback handles only its own row.
     */
    private void fetchSettings() {
        new BitrateRequest(bitrateCallback, getActivity()).execute();
        new BufferRequest(bufferCallback, getActivity()).execute();
        new FetchStreamServerTask(serverCallback, getActivity()).execute();
        new FetchTimeshiftTask(dispositionCallback, getActivity()).execute();
        new FetchTimezoneTask(timezoneCallback, getActivity()).execute();

    }

    // Sends the settings to the server only if one of them was changed
    public static void saveSettings() {
        // Called after every dialog choice.
        if (settingsChanged) {
            new SaveSettingsTask(toastCallback, activity, settings).execute();
        }
        // The update flag gets the same value even when no request is sent, so a false value is
        // passed when nothing has changed.
        AppUtils.setUpdateNeeded(settingsChanged);
    }

    /**
     * In the two-pane layout, replaces the side pane without a back-stack entry. Otherwise,
     * replaces this fragment's own container and adds the transaction to the back stack, so Back
     * returns to the settings.
     */
    private void openChannels() {
        FragmentTransaction transaction = (usesContainer) ?
                getFragmentManager().beginTransaction().replace(R.id.settings_channel_fragment, new SettingsChannelFragment()) :
                getFragmentManager().beginTransaction().replace(this.getId(), new SettingsChannelFragment()).addToBackStack(null);
        transaction.commit();
    }

    private void showDialog(int index) {
        // The index travels as an argument so the dialog can be rebuilt from its arguments alone.
        SettingsDialogFragment dialogFragment = SettingsDialogFragment.newInstance(index);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * A static nested class, so it holds no reference to the fragment. It reads the outer static
     * arrays, indices and text views that onClick and initViews have filled.
     */
    public static class SettingsDialogFragment extends DialogFragment {

        public static SettingsDialogFragment newInstance(int index) {
            SettingsDialogFragment dialogFragment = new SettingsDialogFragment();
            Bundle args = new Bundle();
            args.putInt("id",index);
            dialogFragment.setArguments(args);
            return dialogFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Ids: 0 buffer, 1 server, 2 disposition, 3 bitrate, 4 timezone, 5 player. Any other
            // id falls through to the default dialog.
            int id = getArguments().getInt("id");
            AlertDialog.Builder builder;
            switch (id) {
                case 0:
                    builder = new AlertDialog.Builder(getActivity())
                            .setTitle("Время буферизации(мсек)")
                            .setSingleChoiceItems(bufferOptions, bufferIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Buffer values are stored as millisecond strings and shown in
                                    // seconds: "1500" is saved unchanged and displayed as 1.5.
                                    settings.getBuffer().getData().setValue(bufferOptions[which]);
                                    bufferText.setText(String.valueOf(Double.parseDouble(bufferOptions[which]) / 1000.0));
                                    settingsChanged = true;
                                    dialog.dismiss();
                                    saveSettings();
                                }
                            });
                    break;
                case 1:
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Сервер трансляции");
                    builder.setSingleChoiceItems(serverNames, serverIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Names and ids were built together by position in onClick, so the
                            // name at which matches the IP stored here.
                            settings.getServer().getData().setValue(serverIds[which]);
                            serverText.setText(serverNames[which]);
                            settingsChanged = true;
                            dialog.dismiss();
                            saveSettings();
                        }
                    });
                    break;
                case 2:
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Задержка вещания(ч)");
                    builder.setSingleChoiceItems(dispositionOptions, dispositionIndex, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            settings.getDisposition().getData().setValue(dispositionOptions[which]);
                            dispositionText.setText(dispositionOptions[which]);
                            settingsChanged = true;
                            dialog.dismiss();
                            saveSettings();

                        }
                    });
                    break;
                case 3:
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Битрейт");
                    // Only as many labels as options are offered. With 3 options, the first 3
                    // labels appear. With 6 options, only 4 labels appear, so only the first four
                    // options can be picked.
                    String[] labels = Arrays.copyOf(bitrateLabels, Math.min(bitrateOptions.length, bitrateLabels.length));
                    builder.setSingleChoiceItems(labels, bitrateIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The saved value is the option at the picked position, while the row
                            // shows the label at that position.
                            settings.getBitrate().getData().setValue(bitrateOptions[which]);
                            bitrateText.setText(bitrateLabels[which]);
                            settingsChanged = true;
                            dialog.dismiss();
                            saveSettings();
                        }
                    });
                    break;
                case 4:
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Часовой пояс");
                    builder.setSingleChoiceItems(timezoneLabels, timezoneIndex, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The numeric offset at the picked position is saved; the list shows
                            // the resource labels at the same positions.
                            settings.getTimezone().getData().setValue(timezoneValues[which]);
                            timezoneText.setText(timezoneValues[which]);
                            settingsChanged = true;
                            dialog.dismiss();
                            saveSettings();
                        }
                    });
                    break;
                case 5:
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Используемый плеер");
                    builder.setSingleChoiceItems(playerNames, playerIndex, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The player choice stays on the device: it goes only to
                                    // preferences and the static index. It neither touches
                                    // settings nor calls saveSettings.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putInt("playerChosen", which);
                                    editor.commit();
                                    playerIndex = which;
                                    playerText.setText(playerLabels[which]);
                                    dialog.dismiss();

                                }
                            }
                    );
                    // The button shows a second dialog with the player descriptions from
                    // resources; the list dialog itself closes as with any AlertDialog button.
                    builder.setPositiveButton("Просмотреть отличия", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Описание плееров");
                            builder.setMessage(getString(R.string.read_me_players));
                            builder.create().show();
                        }
                    });
                    break;
                default:
                    return super.onCreateDialog(savedInstanceState);
            }

            return builder.create();
        }
    }

    private void initViews() {
        // A newly built screen starts with no pending change.
        settingsChanged = false;
        timezoneLabels = getResources().getStringArray(R.array.timezones);
        // Captured for the static callback and for saveSettings.
        activity = getActivity();
        getView().findViewById(R.id.ch_report).setOnClickListener(this);
        getView().findViewById(R.id.ch_chann).setOnClickListener(this);
        getView().findViewById(R.id.ch_player).setOnClickListener(this);
        getView().findViewById(R.id.ch_buffer).setOnClickListener(this);
        // Disabled until bufferCallback enables it, so the row cannot open before its options
        // exist; the same holds for the rows below.
        getView().findViewById(R.id.ch_buffer).setEnabled(false);
        getView().findViewById(R.id.ch_server).setOnClickListener(this);
        getView().findViewById(R.id.ch_server).setEnabled(false);
        getView().findViewById(R.id.ch_disposition).setOnClickListener(this);
        getView().findViewById(R.id.ch_disposition).setEnabled(false);
        getView().findViewById(R.id.ch_bitrate).setOnClickListener(this);
        getView().findViewById(R.id.ch_bitrate).setEnabled(false);
        getView().findViewById(R.id.ch_timezone).setOnClickListener(this);
        getView().findViewById(R.id.ch_timezone).setEnabled(false);
        ToggleButton autoInToggle = (ToggleButton) getView().findViewById(R.id.ch_auto_in);
        // The listener is attached before the saved state is restored, so setChecked below fires
        // it and writes the same value back; preferences is assigned before that call.
        autoInToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("autoIn", isChecked);
                editor.commit();


            }
        });

        preferences = getActivity().getSharedPreferences("IPTV",Context.MODE_PRIVATE);
        // The stored state is restored only if the key exists; otherwise the toggle keeps its
        // layout default.
        if (preferences.contains("autoIn")){
            boolean isChecked = preferences.getBoolean("autoIn",false);
            autoInToggle.setChecked(isChecked);
        }

        playerText = (TextView) getView().findViewById(R.id.player);
        // With no stored choice, the default 0 selects the first player label.
        playerIndex = preferences.getInt("playerChosen",0);
        playerText.setText(playerLabels[playerIndex]);

        bufferText = (TextView) getView().findViewById(R.id.buffer);
        serverText = (TextView) getView().findViewById(R.id.server);
        dispositionText = (TextView) getView().findViewById(R.id.disposition);
        bitrateText = (TextView) getView().findViewById(R.id.bitrate);
        timezoneText = (TextView) getView().findViewById(R.id.timezone);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.change_settings_layout, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks in the whole activity layout for the side pane to detect a two-pane screen.
        View view = getActivity().findViewById(R.id.settings_channel_fragment);
        usesContainer = (view != null && view.getVisibility() == View.VISIBLE);
        // Each callback first checks isAdded, so a response that arrives after the fragment is
        // detached is dropped. A response that is null or carries an error leaves its row disabled
        // and its text unchanged.
        bufferCallback = new ResponseListener() {

            @Override
            public void onResponse(Object obj, String err) {
                if (isAdded()) {
                    BufferResponse resp = (BufferResponse) obj;
                    if (resp != null) {
                        if (resp.getError() == null) {
                            settings.setBuffer(resp);
                            if (getView() != null)
                                getView().findViewById(R.id.ch_buffer).setEnabled(true);
                            // The stored millisecond value is shown in seconds, as in the buffer
                            // dialog.
                            bufferText.setText(String.valueOf(Double.parseDouble(settings.getBuffer().getData().getValue()) / 1000.0));
                        }
                    }
                }
            }

        };

        serverCallback = new ResponseListener() {

            @Override
            public void onResponse(Object obj, String err) {
                if (isAdded()) {
                    StreamServerResponse resp = (StreamServerResponse) obj;
                    if (resp != null) {
                        if (resp.getError() == null) {
                            settings.setServer(resp);
                            if (getView() != null)
                                getView().findViewById(R.id.ch_server).setEnabled(true);
                            // The server name is found by a case-insensitive IP match. If several
                            // entries match, the last one is shown; if none matches, the text
                            // stays unchanged.
                            for (IpEntry entry : settings.getServer().getData().getList()) {
                                if (entry.getIp().equalsIgnoreCase(settings.getServer().getData().getValue())) {
                                    serverText.setText(entry.getName());
                                }
                            }
                        }
                    }
                }
            }

        };

        dispositionCallback = new ResponseListener() {

            @Override
            public void onResponse(Object obj, String err) {
                if (isAdded()) {
                    DispositionResponse resp = (DispositionResponse) obj;
                    if (resp != null) {
                        if (resp.getError() == null) {
                            settings.setDisposition(resp);
                            if (getView() != null)
                                getView().findViewById(R.id.ch_disposition).setEnabled(true);
                            dispositionText.setText(settings.getDisposition().getData().getValue());
                        }
                    }
                }
            }
        };

        bitrateCallback = new ResponseListener() {
            @Override
            public void onResponse(Object obj, String err) {
                if (isAdded()) {
                    BitrateResponse resp = (BitrateResponse) obj;
                    if (resp != null) {
                        if (resp.getError() == null) {
                            settings.setBitrate(resp);
                            if (getView() != null)
                                getView().findViewById(R.id.ch_bitrate).setEnabled(true);

                            String[] options = settings.getBitrate().getData().getList();
                            // Matching uses the option's position to pick a label, so the server's
                            // option order must follow bitrateLabels.
                            for (int i = 0; i < options.length; i++) {
                                if (options[i].equalsIgnoreCase(settings.getBitrate().getData().getValue())) {

                                    bitrateText.setText(bitrateLabels[i]);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

        };

        timezoneCallback = new ResponseListener() {

            @Override
            public void onResponse(Object obj, String err) {
                if (isAdded()) {
                    TimezoneResponse result = (TimezoneResponse) obj;

                    if (result != null) {
                        if (result.getError() == null) {
                            settings.setTimezone(result);
                            if (getView() != null)
                                getView().findViewById(R.id.ch_timezone).setEnabled(true);
                            timezoneText.setText(settings.getTimezone().getData().getValue());
                        }
                    }
                }
            }

        };

        // initViews runs first because it assigns preferences, activity and the text views that
        // the callbacks write into; fetchSettings then starts the requests with the callbacks
        // already built.
        initViews();
        fetchSettings();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs the visibility change; nothing else here reacts to it.
        Logger.d("ChangeSettingFragment", "setUserVisibleHint = " + isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        int index;
        switch (v.getId()) {
            case R.id.ch_report:
                // Attaches the stored login to the report before sending it, then confirms with a
                // toast regardless of the outcome.
                ReportSender.setUser(LoginResponse.loadLogin());
                ReportSender.send(new ReportMessage("Acme Report"));
                Toast.makeText(getActivity(),"Отчет отправлен",Toast.LENGTH_SHORT).show();
                break;
            case R.id.ch_server:
                // Names and IPs are rebuilt from the current list on each click and paired by
                // position for the dialog.
                IpEntry[] ips = settings.getServer().getData().getList();
                serverNames = new String[ips.length];
                serverIds = new String[ips.length];
                for (int i = 0; i < ips.length; i++) {
                    serverNames[i] = ips[i].getName();
                    serverIds[i] = ips[i].getIp();
                }
                // Matches the current value exactly, unlike the case-insensitive match used to set
                // the row text.
                for (index = 0; index < serverIds.length; index++) {
                    if (settings.getServer().getData().getValue().equals(serverIds[index])) {
                        serverIndex = index;
                        break;
                    }
                }
                showDialog(1);
                break;
            case R.id.ch_buffer:
                // Refreshes the options from the latest buffer response and preselects the stored
                // value; the disposition and bitrate cases below work the same way.
                bufferOptions = settings.getBuffer().getData().getList();
                for (index = 0; index < bufferOptions.length; index++) {
                    if (settings.getBuffer().getData().getValue().equals(bufferOptions[index])) {
                        bufferIndex = index;
                        break;
                    }
                }
                showDialog(0);
                break;
            case R.id.ch_disposition:
                dispositionOptions = settings.getDisposition().getData().getList();
                for (index = 0; index < dispositionOptions.length; index++) {
                    if (settings.getDisposition().getData().getValue().equals(dispositionOptions[index])) {
                        dispositionIndex = index;
                        break;
                    }
                }
                showDialog(2);
                break;
            case R.id.ch_bitrate:
                bitrateOptions = settings.getBitrate().getData().getList();
                for (index = 0; index < bitrateOptions.length; index++) {
                    if (settings.getBitrate().getData().getValue().equals(bitrateOptions[index])) {
                        bitrateIndex = index;
                        break;
                    }
                }
                showDialog(3);
                break;
            case R.id.ch_timezone:
                // The dialog is shown only when the current timezone is one of the known values
                timezoneIndex = 0;
                // The index counts positions alongside the for-each loop; the dialog opens from
                // inside the loop on the first match, so if nothing matches, no dialog appears.
                index = 0;
                for (String option :timezoneValues) {
                    if (settings.getTimezone().getData().getValue().equals(option)) {
                        timezoneIndex = index;
                        showDialog(4);
                        break;
                    }
                    index++;
                }
                break;
            case R.id.ch_chann:
                openChannels();
                break;
            case R.id.ch_player:
                showDialog(5);
                break;

        }
    }
}
