/*
 * Runs a radio monitor screen that shows the serving cell's ID, area code and signal strength, the
 * connected Wi-Fi network and nearby Bluetooth devices, graphs their levels and appends changes to
 * a text log through DebugLog. onCreate binds the views and reads the version status, then shows
 * the first-run notice or goes straight to the permission check, which calls startMonitoring.
 * startMonitoring creates the telephony manager, graph, formatter and sounds, starts the phone
 * listener, the scan timer, the broadcast receiver and Bluetooth scans. Telephony, Wi-Fi and
 * Bluetooth events then reach handlers such as handleCellLocation, onSignalStrengthChanged and
 * handleBluetoothIntent, which update the views, graph and log. The handlers share the views, the
 * paused flag, the two device tables and the default preferences, and rely on startMonitoring
 * having run first.
 */
package com.calteto.telephony;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;

public class CTelephony extends Activity {
  /**
   * Raw value from SignalStrength.getGsmSignalStrength, kept so the graph sample uses the reading
   * just formatted.
   */
  private int gsmSignalStrength;
  /**
   * Last CID and the time it was read; both go with every signal-strength sample to the graph.
   */
  private int cellId;
  private long cellTimestamp;
  IntentFilter intentFilter;
  BluetoothAdapter bluetoothAdapter;
  private BluetoothAdapter.LeScanCallback leScanCallback;
  LinearLayout linearLayout;
  FrameLayout mainView;
  SignalGraphView graphView;
  public TelephonyManager telephonyManager;
  public List<NeighboringCellInfo> neighboringCells;
  SharedPreferences prefs;
  private TextView gsmSignalView;
  private TextView logText;
  private TextView noRadioView;
  private TextView noRadioView2;
  TextView wifiStrengthView;
  TextView wifiNwkView;
  TextView wifiBssidView;
  private TextView btStrengthView;
  private TextView btDeviceView;
  private TextView btTypeView;
  private ValueFormatter cellHelper;
  private SoundPlayer beepHigh;
  SoundPlayer beepLow;
  boolean isRunning = false;
  private String logFileName = "radio.txt";
  int versionStatus = 0;
  private TextView cellLacView = null;
  TextView cellCidView = null;
  private String statusMessage = "";
  /**
   * Starts as powered off, so hasActiveSource reports no cell source until a service-state
   * callback says otherwise.
   */
  private int serviceState = ServiceState.STATE_POWER_OFF;
  /**
   * Minimum gap in milliseconds (2 s) between two graph samples for the same Bluetooth device.
   */
  long btMinInterval = 2 * 1000;
  /**
   * Window in milliseconds within which an already logged Bluetooth device is not logged again
   * when the filter preference is on; set from the seekBT_filter preference in startMonitoring.
   */
  long btFilterMillis = 0L;
  /**
   * Device tables keyed by the device string passed to updateBtEntry or updateWifiEntry, each
   * value a CellRecord with its times, label and enabled flag. Both are null until startMonitoring
   * creates them.
   */
  Hashtable btDevices   = null;
  Hashtable wifiDevices = null;
  /**
   * While true, every found Bluetooth device is graphed and shown whatever its filter selection;
   * the selection then only decides logging.
   */
  boolean logAllDevices = true;
  /**
   * Detail level handed to DebugLog.log and the graph; saved and restored with the instance state
   * under "Lic".
   */
  int logCapacity = 4;
  /**
   * While paused, the handlers skip writing to the views; DebugLog is told the same flag.
   */
  boolean paused = false;
  boolean longPressed = false;
  boolean evaluationMode = true;
  Timer delayTimer = null;
  /**
   * Counts finished classic discoveries; after maxScans (9) the user is asked before discovery
   * goes on.
   */
  int btScanCount = 0;
  int maxScans = 9;
  /**
   * Used only in the scan messages, where the shown duration is scanInterval * (maxScans + 1),
   * e.g. 12 * 10 = 120.
   */
  private int scanInterval = 12;
  private Timer scanTimer = null;
  /**
   * Period in milliseconds of the repeating scan timer (5 s).
   */
  private int timerPeriod = 5000;
  long cacheExpiry = 10 * 60 * 1000;
  WifiManager wifiManager = null;
  /**
   * Cleared by restartMonitoring so the next Wi-Fi reading is not compared with a network from
   * before the restart.
   */
  String lastBssid = "";
  private String pendingText = "";
  private int bufferSize = 500;
  BroadcastReceiver wifiReceiver = new WifiStateReceiver(this);
  private PhoneStateListener phoneListener = new PhoneStateTracker(this);
  Runnable refreshTask = new TelephonyUpdateRunnable(this);
  /**
   * Number of times the Bluetooth-off notice has been shown since Bluetooth was last seen on;
   * keeps the toast from repeating.
   */
  private int btDisabledCount = 0;
  private Runnable wifiScanTask = new WifiScanTask(this);
  private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

  /**
   * Restarts monitoring after a settings change. The CID view is cleared so the next cell location
   * differs from it and is treated as a new cell, a paused log is resumed, and the log is cleared
   * while the phone listener is off so no callback writes in between.
   */
  private void restartMonitoring() {
    stopPhoneListening();
    cellCidView.setText("");
    lastBssid = "";
    if (paused) {
      togglePause();
    }
    DebugLog.clearLog();
    startPhoneListening();
  }

  /**
   * Counts the enabled Wi-Fi and Bluetooth preferences in radioCount. None gives msg_noradioP, one
   * appends that radio's text, and two give msg_noradio_all. It also resets statusMessage and,
   * only in portrait with exactly one radio, fills it with the second line, so callers must call
   * this before reading statusMessage.
   */
  private String noRadioMessage() {
    int radioCount = 0;
    String msg = getString(R.string.msg_noradio_Cell);
    String radioMsg = "";
    statusMessage = "";
    if (prefs.getBoolean("checkboxPref_WIFI", false)) {
      ++radioCount;
      radioMsg = getString(R.string.msg_noradio_Wifi);
    }
    if (prefs.getBoolean("checkboxPref_BT", false)) {
      ++radioCount;
      radioMsg = getString(R.string.msg_noradio_BT);
    }
    if (radioCount == 0) {
      msg = getString(R.string.msg_noradioP);
    } else if (radioCount == 1) {
      msg += radioMsg;
      if (isPortrait()) {
        statusMessage = getString(R.string.msg_noradio);
      } else {
        msg += (" " + getString(R.string.msg_noradio));
      }
    } else if (radioCount >= 2) {
      msg = getString(R.string.msg_noradio_all);
    }
    return msg;
  }

  /**
   * Asks with a dialog to turn Wi-Fi on, only when Wi-Fi monitoring is enabled in the preferences
   * and Wi-Fi is off.
   */
  private void requestWifiEnable() {
    if ((prefs.getBoolean("checkboxPref_WIFI", false)) && (! Utils.isWifiEnabled(getBaseContext()))) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.RequestWifi))
          .setCancelable(false)
          .setPositiveButton("Yes", new EnableWifiListener(this))
          .setNegativeButton("No", new CancelAlertListener(this));
      final AlertDialog alert = builder.create();
      alert.show();
    }
  }

  /**
   * Starts the system request to turn Bluetooth on with request code 11; onActivityResult checks
   * the outcome for that code.
   */
  private void requestBluetoothEnable() {
    if (prefs.getBoolean("checkboxPref_BT", false)) {
      if (bluetoothAdapter != null) {
        if (!bluetoothAdapter.isEnabled()) {
          final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
          startActivityForResult(enableBtIntent, 11);
        }
      }
    }
  }

  /**
   * Only called on API 18 and later; before that leScanCallback stays null, so the LE scan calls
   * below are guarded by the same SDK check.
   */
  @TargetApi(18)
  private void createLeScanCallback() {
    leScanCallback = new BluetoothLeScanCallback(this);
  }

  /**
   * Scan mode 2 on API 18+ uses an LE scan. Any other mode runs classic discovery, cancelled first
   * so it restarts cleanly. Once btScanCount has reached maxScans the toast is shown and the
   * counter restarts from zero.
   */
  final void startBluetoothScan() {
    if (prefs.getBoolean("checkboxPref_BT", false)) {
      if ((getScanMode() == 2) && (Build.VERSION.SDK_INT >= 18)) {
        if (bluetoothAdapter != null) {
          bluetoothAdapter.startLeScan(leScanCallback);
        }
      } else {
        bluetoothAdapter.cancelDiscovery();
        bluetoothAdapter.startDiscovery();
        if (btScanCount >= maxScans) {
          showScanToast();
          btScanCount = 0;
        }
      }
    }
  }

  /**
   * Stops whichever scan type startBluetoothScan would have started for the current scan mode.
   */
  final void stopBluetoothScan() {
    if (bluetoothAdapter != null) {
      if ((getScanMode() == 2) && (Build.VERSION.SDK_INT >= 18)) {
        bluetoothAdapter.stopLeScan(leScanCallback);
      } else {
        bluetoothAdapter.cancelDiscovery();
      }
    }
  }

  /**
   * Stops both scan types regardless of the scan mode, for when the adapter is found disabled.
   */
  final void cancelBluetoothScan() {
    if (bluetoothAdapter != null) {
      bluetoothAdapter.cancelDiscovery();
      if (Build.VERSION.SDK_INT >= 18) {
        bluetoothAdapter.stopLeScan(leScanCallback);
      }
    }
  }

  /**
   * Wall-clock time in milliseconds since the epoch, used for all device-table times.
   */
  final long now() {
    Date d = new Date();
    return d.getTime();
  }

  private int countBtDevices() {
    return btDevices.size();
  }

  private int countWifiDevices() {
    return wifiDevices.size();
  }

  /**
   * Zeroes every Bluetooth device's lastTime, so at the next sighting now - lastTime exceeds
   * btMinInterval and the device is graphed at once.
   */
  private void resetBtTimes() {
    Enumeration keys = btDevices.keys();
    while (keys.hasMoreElements()) {
      Object nextKey = keys.nextElement();
      CellRecord entry = (CellRecord) btDevices.get(nextKey);
      entry.lastTime = 0L;
    }
  }

  /**
   * Tells the user how long continuous classic discovery will run, e.g. 12 * (9 + 1) = 120 with
   * the current fields.
   */
  final void showScanToast() {
    Toast toast = Toast
        .makeText(this, getString(R.string.BTSCanRequestToast) +
            String.valueOf(scanInterval * (maxScans + 1)) + getString(R.string.BTSCanRequestToast1), Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * Shown once maxScans classic discoveries have finished; the listeners on the two buttons decide
   * whether discovery goes on.
   */
  private void showScanRequestDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder
        .setMessage(getString(R.string.BTScanRequest) +
            String.valueOf(scanInterval * (maxScans + 1)) +
            getString(R.string.BTSCanRequest1))
        .setCancelable(false)
        .setPositiveButton(R.string.ExitYes, new StartDiscoveryListener(this))
        .setNegativeButton(R.string.ExitNo, new CancelPromptListener(this));
    builder.show();
  }

  /**
   * Reads the seekBT_filter slider, 10 when unset; startMonitoring turns it into btFilterMillis
   * through Utils.timeoutSeconds.
   */
  final int getBtFilterThreshold() {
    return PreferenceManager.getDefaultSharedPreferences(this).getInt("seekBT_filter", 10);
  }

  /**
   * Cancels and purges the timer and drops the reference, so startScanTimer can later create a
   * fresh one.
   */
  private void cancelScanTimer() {
    if (scanTimer != null) {
      scanTimer.cancel();
      scanTimer.purge();
      scanTimer = null;
    }
  }

  /**
   * Runs wifiScanTask on the UI thread, which lets timer threads update views.
   */
  final void postUiUpdate() {
    runOnUiThread(wifiScanTask);
  }

  /**
   * Copies the dialog's check marks back into the table. Row 0 is the select-all row and is
   * skipped. Each row text is the key, optionally followed by " / label" as fillFilterList builds
   * it, so the text before the first space is the key, e.g. "AA:BB / phone" gives "AA:BB". Every
   * row's key must still be in the table. Returns how many rows are checked.
   */
  final int applyFilterSelection(int size, String[] values, boolean[] checkedValues, Hashtable hashTable) {
    String value;
    int count = 0;
    for (int j = 1; j < size; ++j) {
      int index = values[j].indexOf(" ");
      if (index > 0) {
        value = values[j].substring(0, index);
      } else {
        value = values[j];
      }
      CellRecord record = (CellRecord) hashTable.get(value);
      record.enabled = checkedValues[j];
      if (checkedValues[j]) {
        ++count;
      }
      hashTable.put(value, record);
      logDebug("key= " + value + " / value (time)= " +
          record.lastTime + ", value (boolean)= " + record.enabled);
    }
    return count;
  }

  /**
   * Last-seen time of a Wi-Fi entry, or 0 when the key is unknown.
   */
  long getWifiLastSeen(String key) {
    if (wifiDevices.containsKey(key)) {
      CellRecord record = (CellRecord) wifiDevices.get(key);
      if (record != null) {
        return record.lastTime;
      }
    }
    return 0L;
  }

  /**
   * Returns the SSID of the connected Wi-Fi network, or an empty string when Wi-Fi is not
   * connected, no connection info exists or the SSID is empty. The frequency, BSSID and RSSI
   * helpers below follow the same checks.
   */
  public static String getWifiSsid(Context context) {
    ConnectivityManager connManager = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (mNetwork.isConnected()) {
      final WifiInfo wifiInfo = ((WifiManager) context
          .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
      if (wifiInfo == null) {
        return "";
      }
      final String ssid = wifiInfo.getSSID();
      if (TextUtils.isEmpty(ssid)) {
        return "";
      }
      return wifiInfo.getSSID();
    } else {
      return "";
    }
  }

  /**
   * On an emulator fixed digits are shown, with the CID length chosen by network generation. On a
   * device the location is read as GSM, and LAC 65535 is shown and logged as the FFFF error case.
   * The neighbour list is fetched only when neighbour logging is on, because its size is added to
   * the log line.
   */
  private final void onCellLocationChanged(CellLocation location) {
    if (Utils.isEmulator()) {
      if (!paused) {
        cellLacView.setText("12345");
        switch (getNetworkGeneration()) {
          case 1:
            cellCidView.setText("12345");
            break;
          case 2:
            cellCidView.setText("123456789");
            break;
          default:
            cellCidView.setText("1234567");
        }
      }
    } else {
      GsmCellLocation loc = (GsmCellLocation) location;
      int cell = -1;
      int lac = loc.getLac();
      int cid = loc.getCid();
      int networkGeneration = getNetworkGeneration();
      boolean hexLog = prefs.getBoolean("checkboxPref_hexa", false);
      boolean neighLog = prefs.getBoolean("checkboxPref_neighborhood", false);
      if (neighLog) {
        neighboringCells = telephonyManager.getNeighboringCellInfo();
      }
      cellId = cid;
      cellTimestamp = Utils.currentTimeMillis();
      if (lac != 65535) {
        logDebug("cid= " + cid + " / lteN= " + String.valueOf(networkGeneration));
        // Only a change of the displayed CID text counts as a new cell, so a LAC change under the
        // same CID is neither shown nor logged. Because the comparison is against the view,
        // restartMonitoring clears cellCidView.
        if (!cellCidView.getText().equals(cellHelper.formatValue(cid, 8, hexLog, networkGeneration))) {
          // Formatted the same way as the comparison above, so the view holds exactly the text the
          // next call compares against.
          final String hCid = cellHelper.formatValue(cid, 8, hexLog, networkGeneration);
          final String hLac = cellHelper.formatValue(lac, 4, hexLog, 0) + " ";
          if (!paused) {
            cellCidView.setText(hCid);
            cellLacView.setText(hLac);
          }
          if (neighLog) {
            cell = neighboringCells.size();
          }
          String debugText = hCid + "," + hLac + "|";
          // A cell change while idle is tagged roaming; during a call it is tagged handover.
          if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            debugText += "roaming";
          } else {
            debugText += "handover";
          }
          if (neighLog) {
            debugText = debugText + "(" + String.valueOf(cell) + ")";
          }
          DebugLog.log(debugText, logCapacity);
          if (prefs.getBoolean("checkboxPref_vib", false)) {
            Utils.vibrate(this);
          }
          if (prefs.getBoolean("checkboxPref_beep", false)) {
            beepLow.play();
          }
        }
      } else {
        if (!paused) {
          cellCidView.setText("FFFFFFFF");
          cellLacView.setText("FFFF");
        }
        DebugLog.log(cellCidView.getText() + "," + cellLacView.getText() + "|error", logCapacity);
      }
    }
  }

  /**
   * Keeps the new state so the signal handlers can check it. Power-off clears all three radio
   * panels and pushes a -113 sample of types 6 and 7 to the graph. A move from power-off to
   * out-of-service starts the 3 s delay timer, which holds back signal log lines with an empty
   * CID. Other states change only the stored value.
   */
  final void onServiceStateChanged(ServiceState serviceStateValue) {
    int oldstate = this.serviceState;
    this.serviceState = serviceStateValue.getState();
    switch (this.serviceState) {
      case ServiceState.STATE_POWER_OFF:
        clearCellInfo();
        setGsmSignalVisible(false);
        clearWifiInfo();
        clearBtInfo();
        setBtVisible(prefs.getBoolean("checkboxPref_BT", false)
            & Utils.isBluetoothEnabled());
        setWifiVisible(false);
        graphView.addSample(Utils.currentTimeMillis(), -113, 6, 0);
        graphView.addTypedSample(Utils.currentTimeMillis(), -113, 7, 0);
        break;
      case ServiceState.STATE_IN_SERVICE:
        setGsmSignalVisible(true);
        break;
      case ServiceState.STATE_OUT_OF_SERVICE:
        if (oldstate == ServiceState.STATE_POWER_OFF) {
          startDelayTimer();
        }
        break;
    }
  }

  /**
   * Handles readings only while in service. The neighbour list is fetched each time; rssi keeps
   * its zeros for slots beyond the neighbour count. Both the view and the log line get the
   * neighbour count in parentheses when neighbour logging is on.
   */
  void onSignalStrengthChanged(SignalStrength signalStrength) {
    if (serviceState == ServiceState.STATE_IN_SERVICE) {
      boolean neighLog = prefs.getBoolean("checkboxPref_neighborhood", false);
      boolean hexLog = prefs.getBoolean("checkboxPref_hexa", false);
      boolean logRSSI = prefs.getBoolean("checkboxPref_RSSI", false);
      int count;
      String cell;
      String message;
      int[] rssi = new int[6];
      neighboringCells = telephonyManager.getNeighboringCellInfo();
      int networkGeneration = getNetworkGeneration();
      // A neighbour is logged only when both the neighbour and RSSI preferences are on. The RSSI
      // of the first six is always copied into rssi for the graph.
      for (count = 0; count < neighboringCells.size(); ++count) {
        cell = cellHelper.formatValue(neighboringCells.get(count).getCid(), 8, hexLog, networkGeneration)
            + "," + cellHelper.formatDbm(neighboringCells.get(count).getRssi());
        if (neighLog) {
          if (logRSSI) {
            DebugLog.log("Cell(" + String.valueOf(count) + ")=" + cell, logCapacity);
          }
        }
        if (count < rssi.length) {
          rssi[count] = neighboringCells.get(count).getRssi();
        }

      }
      gsmSignalStrength = signalStrength.getGsmSignalStrength();
      message = cellHelper.formatDbm(gsmSignalStrength);
      if (neighLog) {
        if (!paused) {
          gsmSignalView.setText(message + "(" + String.valueOf(neighboringCells.size()) + ")");
        }
      } else {
        if (!paused) {
          gsmSignalView.setText(message);
        }
      }
      if (logRSSI) {
        String text = cellCidView.getText() + "," + cellLacView.getText() + "|" + message;
        if (neighLog) {
          text += "(" + String.valueOf(neighboringCells.size()) + ")";
        }
        count = cellCidView.length();
        // an empty cell id is not logged while the delay timer is set
        if ((count > 0) || (count == 0 && !isDelayTimerRunning())) {
          DebugLog.log(text, logCapacity);
        }

        if (prefs.getBoolean("checkboxPref_vib", false)) {
          Utils.vibrate(this);
        }
        if (prefs.getBoolean("checkboxPref_beep", false)) {
          beepHigh.play();
        }
      }
      // The graph is refreshed before the new sample is added, as in the other graph updates.
      graphView.refresh();
      graphView.addCellSample(Utils.currentTimeMillis(), gsmSignalStrength, cellId, cellTimestamp, rssi);
    }
  }

  /**
   * Fills the dialog arrays from the table: row 0 is select-all, each following row is "key" or
   * "key / label". Select-all starts checked and is unchecked if any entry is disabled. Both
   * arrays must be one longer than the table size.
   */
  private void fillFilterList(String[] strDevices, boolean[] isSelected, Hashtable hashTable) {
    int count = 1;
    strDevices[0] = getString(R.string.filter_select_all);
    isSelected[0] = true;
    for (Object nextKey : hashTable.keySet()) {
      CellRecord entry = (CellRecord) hashTable.get(nextKey);
      logDebug("key= " + nextKey.toString() + " / value (time)= " +
          entry.lastTime + ", value (boolean)= " + entry.enabled);
      strDevices[count] = nextKey.toString();
      if (entry.label.length() > 0) {
        strDevices[count] += (" / " + entry.label);
      }
      isSelected[count] = entry.enabled;
      if (! isSelected[count]) {
        isSelected[0] = false;
      }
      ++count;
    }
  }

  /**
   * mode is a bit set: bit 1 stamps lastTime, bit 2 stamps startTime; mode 0 only refreshes
   * interval and label. interval is always the time since the previous lastTime, e.g. lastTime
   * 1000 and now 4500 give 3500. Returns true only when the key was new.
   */
  boolean updateWifiEntry(String device, String ssid, int mode) {
    boolean newdev;
    if (wifiDevices.containsKey(device)) {
      CellRecord record = (CellRecord) wifiDevices.get(device);
      long time = now();
      record.interval = time - record.lastTime;
      if ((mode & 1) == 1) {
        record.lastTime = time;
      }
      if ((mode & 2) == 2) {
        record.startTime = time;
      }
      record.label = ssid;
      wifiDevices.put(device, record);
      newdev = false;
    } else {
      // Computed before the insert, so the new record is given true for an empty table or when all
      // current entries are enabled.
      boolean glob = allSelected(wifiDevices);
      wifiDevices.put(device, new CellRecord(true, now(), glob, 0L, ssid));
      logDebug("first insertion !!!");
      newdev = true;
    }
    return newdev;
  }

  /**
   * True when every entry is enabled, and true for an empty table.
   */
  private boolean allSelected(Hashtable hashTable) {
    boolean result = true;
    for (Object nextKey : hashTable.keySet()) {
      CellRecord entry = (CellRecord) hashTable.get(nextKey);
      if (!entry.enabled) {
        result = false;
      }
    }
    return result;
  }

  /**
   * Below Android M it returns true without checking. Otherwise it returns whether write access is
   * granted and, when askOnly is set and it is not, also starts the request with requestID.
   */
  boolean ensureStoragePermission(boolean askOnly, int requestID) {
    boolean permOk = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ActivityCompat.checkSelfPermission(this,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED) {
        permOk = false;
        if (askOnly) {
          ActivityCompat.requestPermissions(this,
              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
              requestID);
        }
      }
    }
    return permOk;
  }

  /**
   * An empty EditPref_name filter accepts every record; otherwise the hex text of the scan record
   * must contain the filter text exactly.
   */
  boolean matchesNameFilter(byte[] scanRecord) {
    boolean result = true;
    if (prefs.getString("EditPref_name", "").length() > 0) {
      String name = Utils.toHexString(scanRecord, 48);
      String filter = prefs.getString("EditPref_name", "");
      if (name.contains(filter)) {
        logDebug(">> " + filter + " found in " + name);
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * On Lollipop and later returns the frequency followed by "MHz" and Utils.wifiChannel's value in
   * parentheses; earlier versions get the notApplicable text.
   */
  public static String getWifiFrequency(Context context) {
    ConnectivityManager connManager = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (mNetwork.isConnected()) {
      final WifiInfo wifiInfo = ((WifiManager) context
          .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
      if (wifiInfo == null) {
        return "";
      }
      final String ssid = wifiInfo.getSSID();
      if (TextUtils.isEmpty(ssid)) {
        return "";
      }
      String frequency = "";
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        frequency = wifiInfo.getFrequency() + "MHz ("
            + Utils.wifiChannel(wifiInfo.getFrequency()) + ")";
      } else {
        frequency = context.getString(R.string.notApplicable);
      }
      return frequency;
    } else {
      return "";
    }
  }

  /**
   * Cell location updates are ignored unless the phone is in service.
   */
  final void handleCellLocation(CellLocation cellLocation) {
    if (serviceState == ServiceState.STATE_IN_SERVICE) {
      onCellLocationChanged(cellLocation);
    }
  }

  /**
   * True only when the installed versionCode equals the given one; a failed package lookup prints
   * the stack and yields false.
   */
  private boolean hasVersionCode(int versionCode) {
    boolean result = false;
    try {
      if (getPackageManager().getPackageInfo(getPackageName(),
          PackageManager.GET_META_DATA).versionCode == versionCode) {
        result = true;
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Devices not in the table count as selected.
   */
  boolean isWifiSelected(String device) {
    boolean result = true;
    CellRecord entry = (CellRecord) wifiDevices.get(device);
    if (entry != null) {
      result = entry.enabled;
    }
    return result;
  }

  /**
   * Same bit rules as updateWifiEntry, applied to the Bluetooth table: bit 1 stamps lastTime, bit
   * 2 stamps startTime, and the return is true only for a new key.
   */
  boolean updateBtEntry(String device, String name, int mode) {
    boolean newdev;
    if (btDevices.containsKey(device)) {
      CellRecord record = (CellRecord) btDevices.get(device);
      long time = now();
      record.interval = time - record.lastTime;
      if ((mode & 1) == 1) {
        record.lastTime = time;
      }
      if ((mode & 2) == 2) {
        record.startTime = time;
      }
      record.label = name;
      btDevices.put(device, record);
      newdev = false;
    } else {
      boolean glob = allSelected(btDevices);
      btDevices.put(device, new CellRecord(true, now(), glob, 0L, name));
      logDebug("first insertion !!!");
      newdev = true;
    }
    return newdev;
  }

  public static String getWifiBssid(Context context) {
    ConnectivityManager connManager = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (mNetwork.isConnected()) {
      final WifiInfo wifiInfo = ((WifiManager) context
          .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
      if (wifiInfo == null) {
        return "";
      }
      final String ssid = wifiInfo.getSSID();
      if (TextUtils.isEmpty(ssid)) {
        return "";
      }
      return String.valueOf(wifiInfo.getBSSID());
    } else {
      return "";
    }
  }

  /**
   * Parses hexValue as hex and splits its bits, padded to at least 16, into four groups. For
   * "20c", 524 is 1000001100, padded to 0000001000001100, giving "000-00010-000011-00". Longer
   * values widen the first group. Non-hex input throws NumberFormatException.
   */
  String formatBtClass(String hexValue) {
    String bitValue = "";
    int L = 16;
    int C = Integer.parseInt(hexValue, 16);
    bitValue = Integer.toBinaryString(C);
    int l = bitValue.length();
    if (l < L) {
      bitValue = "0000000000000000".substring(0, L - l) + bitValue;
    } else {
      L = l;
    }
    // split the class of device bits into dash-separated groups
    bitValue = bitValue.substring(0, L - 13) + "-" +
        bitValue.substring(L - 13, L - 8) + "-" + bitValue.substring(L - 8, L - 2) + "-" +
        bitValue.substring(L - 2);
    return bitValue;
  }

  /**
   * Runs TelephonyRefreshTask right away and then every mPeriod milliseconds on the timer's own
   * thread.
   */
  private void startScanTimer(int mPeriod) {
    scanTimer = new Timer();
    scanTimer.schedule(new TelephonyRefreshTask(this), 0, mPeriod);
  }

  /**
   * Time between the last two updates of a Bluetooth entry, or 0 when unknown.
   */
  long getBtDeltaTime(String key) {
    CellRecord record = (CellRecord) btDevices.get(key);
    if (record != null) {
      return record.interval;
    }
    return 0;
  }

  public static String getWifiRssi(Context context) {
    ConnectivityManager connManager = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (mNetwork.isConnected()) {
      final WifiInfo wifiInfo = ((WifiManager) context
          .getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
      if (wifiInfo == null) {
        return "";
      }
      final String ssid = wifiInfo.getSSID();
      if (TextUtils.isEmpty(ssid)) {
        return "";
      }
      return String.valueOf(wifiInfo.getRssi());
    } else {
      return "";
    }
  }

  boolean isBtSelected(String device) {
    boolean result = true;
    CellRecord entry = (CellRecord) btDevices.get(device);
    if (entry != null) {
      result = entry.enabled;
    }
    return result;
  }

  /**
   * Returns 0 for the same or an older version, 1 when no version was stored yet and 2 when the
   * stored version is lower than the installed one. With saveFlag the installed version is stored,
   * so later calls return 0. onCreate passes false, keeping the status for the rest of startup;
   * startMonitoring passes true.
   */
  private int checkVersionUpgrade(boolean saveFlag) {
    int status = 0;
    int firstInstall = 1;
    int versionUpgrade = 2;
    try {
      final PackageInfo pkgInfo = this.getPackageManager()
          .getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
      final long lastVersionCode = prefs
          .getLong("lastRunVersionCode", 0);
      if (lastVersionCode == 0) {
        status = firstInstall;
        if (saveFlag) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putLong("lastRunVersionCode", pkgInfo.versionCode);
          editor.commit();
        }
      } else if (lastVersionCode < pkgInfo.versionCode) {
        status = versionUpgrade;
        if (saveFlag) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putLong("lastRunVersionCode", pkgInfo.versionCode);
          editor.commit();
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return status;
  }

  /**
   * An empty EditPref_nameDN filter accepts every name; otherwise the name must contain the
   * filter, with case counted.
   */
  boolean matchesDeviceNameFilter(String devName) {
    boolean result = true;
    String filter = prefs.getString("EditPref_nameDN", "");
    if (filter.length() > 0) {
      if (!devName.contains(filter)) {
        result = false;
      }
    }
    return result;
  }

  private long getBtLastSeen(String device) {
    long time = 0;
    if (btDevices.containsKey(device)) {
      CellRecord entry = (CellRecord) btDevices.get(device);
      if (entry != null) {
        time = entry.lastTime;
      }
    }
    return time;
  }

  /**
   * Registration always makes a new listener; unregistering uses the stored one. The field also
   * keeps the listener reachable, since SharedPreferences holds registered listeners only weakly.
   */
  private void registerPrefListener(boolean registerFlag) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    if (registerFlag) {
      prefListener = new PreferenceChangeListener(this);
      prefs.registerOnSharedPreferenceChangeListener(prefListener);
    } else {
      if (prefs != null) {
        if (prefListener != null) {
          prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
        }
      }
    }
  }

  final long getBtFirstSeen(String device) {
    long time = 0;
    if (btDevices.containsKey(device)) {
      CellRecord entry = (CellRecord) btDevices.get(device);
      if (entry != null) {
        time = entry.startTime;
      }
    }
    return time;
  }

  /**
   * The body is empty, so each logDebug call only builds its message string.
   */
  final void logDebug(String msg) {
  }

  /**
   * Maps the network type to 0 for unknown and the listed older types, 2 for LTE and 1 for the
   * rest. The value chooses the CID format and the cell labels.
   */
  private int getNetworkGeneration() {
    int gen = 1;
    int type = telephonyManager.getNetworkType();
    switch (type) {
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_IDEN:
        gen = 0;
        break;
      case TelephonyManager.NETWORK_TYPE_LTE:
        gen = 2;
        break;
      default:
        gen = 1;
        break;
    }
    return gen;
  }

  final void stopPhoneListening() {
    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
  }

  /**
   * Subscribes to cell location, signal strength, data connection and service state in one call;
   * stopPhoneListening unsubscribes all of them.
   */
  final void startPhoneListening() {
    telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CELL_LOCATION
        | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
        | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
        | PhoneStateListener.LISTEN_SERVICE_STATE);
  }

  private void showKeepFileDialog() {
    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setMessage(getString(R.string.keep_sdfile))
        .setCancelable(false)
        .setPositiveButton(R.string.NotifOk, new DialogToggleListener(this))
        .setNegativeButton(R.string.ExitNo, new DialogCancelListener(this));
    dialogBuilder.show();
  }

  /**
   * One-shot UiRefreshTimerTask after 3 s.
   */
  private void startDelayTimer() {
    delayTimer = new Timer();
    delayTimer.schedule(new UiRefreshTimerTask(this), 3000L);
  }

  /**
   * Reports only whether delayTimer has been assigned, not whether its task has run yet.
   */
  private boolean isDelayTimerRunning() {
    if (delayTimer != null) {
      return true;
    }
    return false;
  }

  final void afterFileAction() {
  }

  /**
   * Order matters: the telephony manager, formatter, sounds and graph must exist before
   * startPhoneListening, since the callbacks use them, and the device tables must exist before the
   * receiver and Bluetooth scans deliver results. The returned version status is not used; the
   * call stores the current version so the upgrade dialogs are not shown again.
   */
  private void startMonitoring() {
    isRunning = true;
    logText.setVisibility(View.VISIBLE);
    setGsmVisible(true);
    checkVersionUpgrade(true);
    if (versionStatus == 2 && hasVersionCode(12)) {
      showKeepFileDialog();
    }
    DebugLog.open(logFileName, logText, getBaseContext().getFilesDir().toString(), bufferSize);
    DebugLog.writeHeader("");
    cellHelper = new ValueFormatter(this);
    beepHigh = new SoundPlayer(this, R.raw.beep_lj_1200);
    beepLow = new SoundPlayer(this, R.raw.beep_lj_880);
    // Both beeps play once at start, then a 300 ms pause.
    beepHigh.play();
    beepLow.play();
    Utils.sleep(300);
    telephonyManager = (TelephonyManager) getSystemService((Context.TELEPHONY_SERVICE));
    cellCidView.setKeepScreenOn(true);
    mainView = (FrameLayout) findViewById(R.id.main_view);
    graphView = new SignalGraphView(this, 12, logCapacity);
    mainView.addView(graphView);
    graphView.restoreState(prefs);
    startPhoneListening();
    mainView.setOnClickListener(new ViewClickListener(this));
    mainView.setOnLongClickListener(new ViewLongClickListener(this));
    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
    intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
    intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    // Defaults are loaded from a different XML below API 14, before any preference default is read
    // below.
    if (Build.VERSION.SDK_INT >= 14) {
      PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    } else {
      PreferenceManager.setDefaultValues(this, R.xml.preferences8, false);
    }
    btFilterMillis = Utils.timeoutSeconds(getBtFilterThreshold()) * 1000;
    logDebug(String.valueOf(btFilterMillis));
    btDevices = new Hashtable();
    wifiDevices = new Hashtable();
    if (rateapp.shouldShowRatePrompt(prefs) && evaluationMode) {
      final Intent intent = new Intent(this, rateapp.class);
      intent.putExtra("idEval", evaluationMode);
      startActivity(intent);
    }
    registerPrefListener(true);
    // On API 18+ a first run or upgrade sets scan mode 2. On older versions it sets mode 3 and
    // turns the Bluetooth preference off instead of asking to enable Bluetooth. An emulator has
    // Bluetooth monitoring turned off and gets 60 filler log lines.
    if (!Utils.isEmulator()) {
      if (Build.VERSION.SDK_INT >= 18) {
        requestBluetoothEnable();
        requestWifiEnable();
        if (versionStatus > 0) {
          saveScanMode(2);
        }
        createLeScanCallback();
      } else {
        requestWifiEnable();
        if (versionStatus > 0) {
          saveScanMode(3);
          setBtEnabledPref(false);
        } else {
          requestBluetoothEnable();
        }
      }
    } else {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("checkboxPref_BT", false);
      editor.commit();
      for (int i = 0; i < 60; i++) {
        DebugLog.log(String.valueOf(i) + ":kjklhlkjhlxxxxxxxxxxxxxxxxxxxxxx", logCapacity);
      }
    }
    setGsmSignalVisible(false);
    setBtVisible(prefs.getBoolean("checkboxPref_BT", false)
        & Utils.isBluetoothEnabled());
    // start the periodic scan timer
    startScanTimer(timerPeriod);
    // onResume may have run before monitoring started, as when the first-run notice's OK starts it
    registerReceiver(wifiReceiver, intentFilter);
    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
      startBluetoothScan();
    }
  }

  /**
   * DebugLog.backupLog returning 0 counts as success; any other value shows the error toast.
   */
  private void backupToSdCard() {
    if (DebugLog.backupLog() == 0) {
      Toast.makeText(getBaseContext(),
          R.string.move_to_SD_ok, Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(getBaseContext(),
          R.string.move_to_SD_error, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Checks for the external file first, so a missing file gets its own message rather than the
   * restore error.
   */
  final void restoreFromSdCard() {
    if (DebugLog.externalFileExists(logFileName)) {
      if (DebugLog.restoreLog(logFileName, getBaseContext()
          .getFilesDir().toString()) == 0) {
        Toast.makeText(getBaseContext(),
            R.string.move_from_SD_ok, Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(getBaseContext(),
            R.string.move_from_SD_error, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(getBaseContext(),
          R.string.move_from_SD_nofile, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * On Android M and later both location and phone-state access must be granted; otherwise they
   * are requested with code 112 and onRequestPermissionsResult starts monitoring. Older versions
   * start at once.
   */
  final void checkPermissionsAndStart() {
    int deniedCount = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      isRunning = false;
      final String[] perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.READ_PHONE_STATE};
      for (String perm : perms) {
        if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
          deniedCount = deniedCount + 1;
        }
      }
      if (deniedCount > 0) {
        ActivityCompat.requestPermissions(this,
            perms,
            112);
      } else {
        startMonitoring();
      }
    } else {
      startMonitoring();
    }
  }

  /**
   * Sets the private sHasPermanentMenuKey field of ViewConfiguration to false through reflection;
   * any failure, such as a missing field, is printed and ignored.
   */
  private void hidePermanentMenuKey() {
    try {
      ViewConfiguration config = ViewConfiguration.get(this);
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null) {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(config, false);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void vibrate() {
    Utils.vibrate(this);
  }

  /**
   * Stored as a string because getScanMode reads the ListScan preference as a string and parses
   * it.
   */
  void saveScanMode(int mode) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = pref.edit();
    editor.putString("ListScan", String.valueOf(mode));
    editor.commit();
  }

  /**
   * Any Bluetooth state other than on is handled as off: the panel is cleared and hidden, a -113
   * sample is graphed and the toast shows only while btDisabledCount is 0. Finished classic
   * discoveries outside mode 2 restart discovery until maxScans, then ask the user.
   */
  public void handleBluetoothIntent(String action, Intent intent) {
    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
      final int bluetoothState = intent.getIntExtra(
          BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
      String stateString = "";
      if (bluetoothState == BluetoothAdapter.STATE_ON) {
        stateString = "state ON";
        logDebug(stateString);
        btDisabledCount = 0;
        clearBtInfo();
        setBtVisible(prefs.getBoolean("checkboxPref_BT", false) & Utils.isBluetoothEnabled());
        startBluetoothScan();
      } else {
        stateString = "state OFF";
        logDebug(stateString);
        if (btDisabledCount == 0) {
          Toast.makeText(CTelephony.this,
              R.string.NoBluetooth, Toast.LENGTH_LONG).show();
          ++btDisabledCount;
        }
        graphView.refresh();
        graphView.addTypedSample(Utils.currentTimeMillis(), -113, 7, 0);
        clearBtInfo();
        setBtVisible(false);
      }
    } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
        .equals(action)) {
      logDebug("start discovery / tim=" + String.valueOf(btScanCount));

    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
        .equals(action)) {
      logDebug("discovery finished / tim=" + String.valueOf(btScanCount));
      if (getScanMode() != 2) {
        btScanCount = btScanCount + 1;
        if (btScanCount < maxScans) {
          bluetoothAdapter.startDiscovery();
        } else {
          showScanRequestDialog();
        }
      }
    } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
      final BluetoothDevice device = intent
          .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      String address = device.getAddress();
      String btName = "";
      if (device.getName() != null) {
        btName = device.getName();
      }
      final short rssi = intent
          .getShortExtra(BluetoothDevice.EXTRA_RSSI,
              Short.MIN_VALUE);
      String rssiText = rssi + "dBm";
      String type = "";
      if (Build.VERSION.SDK_INT >= 18) {
        final int devType = device.getType();
        if (devType == BluetoothDevice.DEVICE_TYPE_LE) {
          type = "LE";
        } else if (devType == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
          type = "CLASSIC";
        } else if (devType == BluetoothDevice.DEVICE_TYPE_DUAL) {
          type = "DUAL";
        } else {
          type = "UNKNOWN";
        }
      }
      logDebug("device (classic)= " + btName
          + " / " + address + " / RSSI = " + rssiText + " / Class = "
          + device.getBluetoothClass().toString() + " / type = " + type);
      // Mode 1 accepts every found device and mode 3 all but LE ones; other modes ignore classic
      // discovery results.
      boolean enabled = false;
      if ((getScanMode() == 1) ||
          ((getScanMode() == 3) && !type.equals("LE"))) {
        enabled = true;
      }
      boolean isNewDevice, btRecent;
      boolean hasFilter;
      if (enabled) {
        if (prefs.getBoolean("checkboxPref_BT", false)) {
          // Mode 0 refreshes the interval and name without moving the times, so the btMinInterval
          // check below still sees the previous lastTime.
          isNewDevice = updateBtEntry(address, btName, 0);
          long now = now();
          long lastSeen = getBtLastSeen(address);
          long firstSeen = getBtFirstSeen(address);
          boolean btSelected = isBtSelected(address);
          if ((now - lastSeen) > btMinInterval) {
            if (logAllDevices || (btSelected && !logAllDevices)) {
              graphView.refresh();
              graphView.addTypedSample(Utils.currentTimeMillis(), rssi, 7, 0);
              updateBtEntry(address, btName, 1);
            }
          }
          if (!paused) {
            if (logAllDevices || (btSelected && !logAllDevices)) {
              setBtInfo(rssiText, btName, device.getBluetoothClass().toString());
            }
          }
          // With the filter on, a known device is logged again only when more than btFilterMillis
          // has passed since its startTime, which is reset after each such log. For example, with
          // 30000 ms a device logged at 0 s and seen at 10 s is skipped, and at 31 s is logged
          // again.
          btRecent = (now - firstSeen) > btFilterMillis || isNewDevice;
          hasFilter = prefs.getBoolean("checkboxPref_BT_filterON", false);
          if ((!hasFilter && btSelected) || (hasFilter && btRecent && btSelected)) {
            DebugLog.log("BT(\"" + btName + "\"," + address + ") " + type, logCapacity);
            if (prefs.getBoolean("checkboxPref_RSSI", false)) {
              DebugLog.log("BT(\"" + btName + "\"," + address + ")=" + rssi + "dBm",
                  logCapacity);
            }
            if (prefs.getBoolean("checkboxPref_BT_details", false)) {
              final String hint = formatBtClass(device.getBluetoothClass().toString());
              DebugLog.log("BT(\"" + btName + "\"," + address + "), Cod="
                  + device.getBluetoothClass().toString() + " " + hint, logCapacity);
            }
            if (prefs.getBoolean("checkboxPref_vib", false)) {
              vibrate();
            }
            if (prefs.getBoolean("checkboxPref_beep", false)) {
              beepLow.play();
            }
            if (hasFilter && btRecent) {
              if (!isNewDevice) {
                updateBtEntry(address, btName, 2);
              }
            }
          }
        }
      }
    }
  }

  public void setWifiInfo(String signalStrength, String nwk, String bssid) {
    wifiStrengthView.setText(signalStrength);
    wifiNwkView.setText(nwk);
    wifiBssidView.setText(bssid);
  }

  /**
   * Hiding shows the no-radio message only when no source is active, leaving the message hidden if
   * another radio still reports.
   */
  public void setWifiVisible(boolean visible) {
    final View wifiLabel = findViewById(R.id.signalWifiStrength_label);
    final View ssidLabel = findViewById(R.id.wifi_nwk_label);
    final View bssidLabel = findViewById(R.id.wifi_bssid_label);
    if (!visible) {
      wifiLabel.setVisibility(View.GONE);
      ssidLabel.setVisibility(View.GONE);
      bssidLabel.setVisibility(View.GONE);
      wifiStrengthView.setVisibility(View.GONE);
      wifiNwkView.setVisibility(View.GONE);
      wifiBssidView.setVisibility(View.GONE);
      if (!hasActiveSource()) {
        noRadioView.setText(noRadioMessage());
        noRadioView2.setText(statusMessage);
        noRadioView.setVisibility(View.VISIBLE);
        noRadioView2.setVisibility(View.VISIBLE);
      }
    } else {
      wifiLabel.setVisibility(View.VISIBLE);
      ssidLabel.setVisibility(View.VISIBLE);
      bssidLabel.setVisibility(View.VISIBLE);
      wifiStrengthView.setVisibility(View.VISIBLE);
      wifiNwkView.setVisibility(View.VISIBLE);
      wifiBssidView.setVisibility(View.VISIBLE);
      noRadioView.setVisibility(View.GONE);
      noRadioView2.setVisibility(View.GONE);
    }
  }

  /**
   * A status of 1 or 2 shows the first-run or update notice whose OK listener continues; a status
   * of 0 goes straight to the permission check.
   */
  public void showFirstRunDialog() {
    int messageId = 0;
    if (versionStatus > 0) {
      if (versionStatus == 1) {
        messageId = R.string.NotifStartFirst;
      } else if (versionStatus == 2) {
        messageId = R.string.NotifStartUpdate;
      }
      final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
      dialogBuilder
          .setMessage(messageId)
          .setCancelable(false)
          .setPositiveButton(R.string.NotifOk, new DialogPositiveListener(this));
      dialogBuilder.show();
    } else {
      checkPermissionsAndStart();
    }
  }

  public void setBtInfo(String signalStrength, String deviceName, String deviceType) {
    btStrengthView.setText(signalStrength);
    btDeviceView.setText(deviceName);
    btTypeView.setText(deviceType);
  }

  public void setBtVisible(boolean visible) {
    final View strengthLabel = findViewById(R.id.signalBTStrength_label);
    final View deviceLabel = findViewById(R.id.bt_device_label);
    final View typeLabel = findViewById(R.id.bt_type_label);
    if (!visible) {
      strengthLabel.setVisibility(View.GONE);
      deviceLabel.setVisibility(View.GONE);
      typeLabel.setVisibility(View.GONE);
      btStrengthView.setVisibility(View.GONE);
      btDeviceView.setVisibility(View.GONE);
      btTypeView.setVisibility(View.GONE);
      if (!hasActiveSource()) {
        noRadioView.setText(noRadioMessage());
        noRadioView2.setText(statusMessage);
        noRadioView.setVisibility(View.VISIBLE);
        noRadioView2.setVisibility(View.VISIBLE);
      }
    } else {
      strengthLabel.setVisibility(View.VISIBLE);
      deviceLabel.setVisibility(View.VISIBLE);
      typeLabel.setVisibility(View.VISIBLE);
      btStrengthView.setVisibility(View.VISIBLE);
      btDeviceView.setVisibility(View.VISIBLE);
      btTypeView.setVisibility(View.VISIBLE);
      noRadioView.setVisibility(View.GONE);
      noRadioView2.setVisibility(View.GONE);
    }
  }

  public void setCellInfo(String signalStrength, String cid, String lac) {
    gsmSignalView.setText(signalStrength);
    cellCidView.setText(cid);
    cellLacView.setText(lac);
  }

  /**
   * Hides every cell field in both cases; the flag only picks the no-radio text, and the message
   * stays visible.
   */
  public void setGsmVisible(boolean visible) {
    final View signalLabel = findViewById(R.id.signalGsmSignalStrength_label);
    final View lacLabel = findViewById(R.id.cellLac_label);
    final View cidLabel = findViewById(R.id.cellCid_label);
    signalLabel.setVisibility(View.GONE);
    lacLabel.setVisibility(View.GONE);
    cidLabel.setVisibility(View.GONE);
    gsmSignalView.setVisibility(View.GONE);
    cellLacView.setVisibility(View.GONE);
    cellCidView.setVisibility(View.GONE);
    if (!visible) {
      noRadioView.setText(R.string.msg_noradioI);
    } else {
      noRadioView.setText(R.string.msg_noradioP);
    }
    noRadioView.setVisibility(View.VISIBLE);
  }

  public boolean isPortrait() {
    return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
  }

  /**
   * Assigns prefs, which onCreate relies on before any other preference read. "0" locks portrait,
   * "1" landscape and anything else follows the sensor; the value is returned as a number, so a
   * non-numeric setting throws.
   */
  public int applyOrientationPref() {
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    String orientationPref = prefs.getString("ListOrientation", "0");
    if (orientationPref.equals("0")) {
      super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else if (orientationPref.equals("1")) {
      super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    return Integer.valueOf(orientationPref);
  }

  /**
   * When shown, the CID and LAC labels follow the network generation, so this needs
   * telephonyManager from startMonitoring.
   */
  public void setGsmSignalVisible(boolean visible) {
    final View signalLabel = findViewById(R.id.signalGsmSignalStrength_label);
    final View lacLabel = findViewById(R.id.cellLac_label);
    final View cidLabel = findViewById(R.id.cellCid_label);
    if (!visible) {
      signalLabel.setVisibility(View.GONE);
      lacLabel.setVisibility(View.GONE);
      cidLabel.setVisibility(View.GONE);
      gsmSignalView.setVisibility(View.GONE);
      cellLacView.setVisibility(View.GONE);
      cellCidView.setVisibility(View.GONE);
      if (! hasActiveSource()) {
        noRadioView.setText(noRadioMessage());
        noRadioView2.setText(statusMessage);
        noRadioView.setVisibility(View.VISIBLE);
        noRadioView2.setVisibility(View.VISIBLE);
      }
    } else {
      final TextView lacTxt = (TextView) findViewById(R.id.cellLac_label);
      final TextView cidTxt = (TextView) findViewById(R.id.cellCid_label);
      switch (getNetworkGeneration()) {
        case 1:
          cidTxt.setText(getString(R.string.cell_lcid));
          lacTxt.setText(getString(R.string.cell_lac));
          break;
        case 2:
          cidTxt.setText(getString(R.string.cell_cid_lte));
          lacTxt.setText(getString(R.string.cell_lac_lte));
          break;
        default:
          cidTxt.setText(getString(R.string.cell_cid));
          lacTxt.setText(getString(R.string.cell_lac));
          break;
      }
      signalLabel.setVisibility(View.VISIBLE);
      lacLabel.setVisibility(View.VISIBLE);
      cidLabel.setVisibility(View.VISIBLE);
      gsmSignalView.setVisibility(View.VISIBLE);
      cellLacView.setVisibility(View.VISIBLE);
      cellCidView.setVisibility(View.VISIBLE);
      noRadioView.setVisibility(View.GONE);
      noRadioView2.setVisibility(View.GONE);
    }
  }

  void setBtEnabledPref(boolean flag) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean("checkboxPref_BT", flag);
    editor.commit();
  }

  public boolean isHoneycombOrLater() {
    return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2);
  }

  /**
   * size is one more than the device count because row 0 is the select-all entry filled by
   * fillFilterList.
   */
  public void showBtFilterDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final int size = countBtDevices() + 1;
    builder.setTitle("Bluetooth Filter: " + String.valueOf(size - 1) + " devices");
    String[] items = new String[size];
    boolean[] selectedItems = new boolean[size];
    fillFilterList(items, selectedItems, btDevices);
    builder.setMultiChoiceItems(items, selectedItems, new CheckAllListener(this, selectedItems, size));
    builder.setPositiveButton("OK", new ConfirmCheckListener(this, size, items, selectedItems));
    builder.setNegativeButton("Cancel", null);
    builder.create().show();
  }

  public void showWifiFilterDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    final int size = countWifiDevices() + 1;
    builder.setTitle("Wifi Filter: " + String.valueOf(size - 1) + " devices");
    String[] items = new String[size];
    boolean[] selectedItems = new boolean[size];
    fillFilterList(items, selectedItems, wifiDevices);
    builder.setMultiChoiceItems(items, selectedItems, new CheckAllListenerAlt(this, selectedItems, size));
    builder.setPositiveButton("OK", new OkClickListener(this, size, items, selectedItems));
    builder.setNegativeButton("Cancel", null);
    builder.create().show();
  }

  /**
   * The phone listener is stopped while the writer is closed and the log reset, so no callback
   * writes in between.
   */
  void flushLog() {
    stopPhoneListening();
    DebugLog.closeWriter();
    DebugLog.resetLog(false);
    startPhoneListening();
  }

  public void clearWifiInfo() {
    wifiStrengthView.setText("");
    wifiNwkView.setText("");
    wifiBssidView.setText("");
  }

  public void clearBtInfo() {
    btStrengthView.setText("");
    btDeviceView.setText("");
    btTypeView.setText("");
  }

  /**
   * Active means Bluetooth or Wi-Fi is both enabled in the preferences and switched on, or the
   * phone is in service.
   */
  public boolean hasActiveSource() {
    boolean result = false;
    if ((prefs.getBoolean("checkboxPref_BT", false) && Utils.isBluetoothEnabled()) ||
        (prefs.getBoolean("checkboxPref_WIFI", false) && Utils.isWifiEnabled(this)) ||
        (serviceState == ServiceState.STATE_IN_SERVICE)) {
      result = true;
    }
    return result;
  }

  public void clearCellInfo() {
    gsmSignalView.setText("");
    cellCidView.setText("");
    cellLacView.setText("");
  }

  /**
   * Returns 1 when ListScan is empty or not a number.
   */
  int getScanMode() {
    int param = 1;
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    String value = sharedPref.getString("ListScan", "");
    try {
      param = Integer.parseInt(value);
    } catch(NumberFormatException e) {
    }
    return param;
  }

  /**
   * Flips the pause state and colours the log green while paused.
   */
  void togglePause() {
    paused = !paused;
    DebugLog.setPaused(paused);
    if (paused) {
      logText.setTextColor(Color.GREEN);
      Toast.makeText(getBaseContext(), R.string.log_paused, Toast.LENGTH_LONG).show();
    } else {
      logText.setTextColor(Color.parseColor("#CCCECE"));
      Toast.makeText(getBaseContext(), R.string.log_unpaused, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Request 10 is the settings screen. Results "1" and "3" restart monitoring; "3" also resets the
   * graph detail and empties the Bluetooth table, while "1" only zeroes the Bluetooth times. "2"
   * asks before erasing the file, and "5" backs up the log. Request 11 is the Bluetooth enable
   * request.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (resultCode == Activity.RESULT_OK && requestCode == 10) {
      if (intent.hasExtra("returnKey1")) {
        String settingsResult;
        settingsResult = intent.getExtras().getString("returnKey1");
        if (settingsResult.equals("1") || settingsResult.equals("3")) {
          restartMonitoring();
          applyOrientationPref();
          if (settingsResult.equals("3")) {
            if (evaluationMode) {
              logCapacity = 4;
            }
            graphView.setDetailLevel(logCapacity);
            btDevices.clear();
          } else {
            resetBtTimes();
          }
        } else if (settingsResult.equals("2")) {
          final AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder
              .setMessage(R.string.EraseQuestion)
              .setCancelable(false)
              .setPositiveButton(R.string.ExitYes,
                  new EraseFileListener(this))
              .setNegativeButton(R.string.ExitNo,
                  new CancelDialogListener(this));
          final AlertDialog alert = builder.create();
          alert.show();
        } else if (settingsResult.equals("4")) {
        } else if (settingsResult.equals("5")) {
          // Setting "5" needs storage permission. If it is missing it is requested with code 113,
          // whose result runs backupToSdCard.
          if (ensureStoragePermission(false, 113)) {
            backupToSdCard();
            afterFileAction();
          } else {
            ensureStoragePermission(true, 113);
          }
        }
      }
    } else if (requestCode == 11) {
      logDebug("ask_to_turn_on_bluetooth / resultCode = " + String.valueOf(resultCode));
      logDebug("BT adapter enabled = " + String.valueOf(bluetoothAdapter.isEnabled()));
      if (!bluetoothAdapter.isEnabled()) {
        Toast
            .makeText(CTelephony.this, R.string.NoBluetooth2, Toast.LENGTH_LONG).show();
        ++btDisabledCount;
      }
    }
  }

  @Override
  public void onBackPressed() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder
        .setMessage(R.string.ExitQuestion)
        .setCancelable(false)
        .setPositiveButton(R.string.ExitYes,
            new ExitDialogClickListener(this))
        .setNegativeButton(R.string.ExitNo,
            new CTelephonyCancelListener(this));
    final AlertDialog alert = builder.create();
    alert.show();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * applyOrientationPref runs before super.onCreate so the orientation is set early and prefs
   * exists before checkVersionUpgrade and the visibility calls read it. setGsmVisible runs last,
   * so its text replaces the no-radio text set by the calls before it.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    evaluationMode = true;
    if (! evaluationMode) {
      logCapacity = 4;
    }
    int action = applyOrientationPref();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
    if (evaluationMode) {
    }
    if (isHoneycombOrLater()) {
      hidePermanentMenuKey();
    }
    noRadioView = (TextView) findViewById(R.id.noradio_label);
    noRadioView2 = (TextView) findViewById(R.id.noradio_label2);
    gsmSignalView = (TextView) findViewById(R.id.signalGsmSignalStrength);
    cellLacView = (TextView) findViewById(R.id.cellLac);
    cellCidView = (TextView) findViewById(R.id.cellCid);
    logText = (EditText) findViewById(R.id.body);
    logText.setVisibility(View.GONE);
    wifiStrengthView = (TextView) findViewById(R.id.signalWifiStrength);
    wifiNwkView = (TextView) findViewById(R.id.wifi_nwk);
    wifiBssidView = (TextView) findViewById(R.id.wifi_bssid);
    btStrengthView = (TextView) findViewById(R.id.signalBTStrength);
    btDeviceView = (TextView) findViewById(R.id.bt_device);
    btTypeView = (TextView) findViewById(R.id.bt_type);
    // check version updates
    versionStatus = checkVersionUpgrade(false);
    setGsmSignalVisible(false);
    setWifiVisible(false);
    setBtVisible(false);
    setGsmVisible(false);
    // An upgrade to version code 15 turns Wi-Fi detection on if it was off.
    if (versionStatus == 2 && (!prefs.getBoolean("checkboxPref_WIFI_detection", false)) &&
        hasVersionCode(15)) {
      logDebug("enforce Wifiscan");
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean("checkboxPref_WIFI_detection", true);
      editor.commit();
    }
    // The first-run dialog is shown on a fresh start, unless the landscape setting is about to
    // re-create a portrait activity. After re-creation, onRestoreInstanceState calls
    // showFirstRunDialog instead.
    if ((savedInstanceState == null) && (action != 1 || !isPortrait())) {
      if (evaluationMode) {
        showFirstRunDialog();
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (isHoneycombOrLater()) {
      final MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.options_menu_action, menu);
    } else {
      final MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.options_menu, menu);
    }
    return true;
  }

  /**
   * The Bluetooth scan and timer are stopped in any case; the listener, graph, log writer and
   * sounds exist only after startMonitoring, hence the isRunning check.
   */
  @Override
  protected void onDestroy() {
    stopBluetoothScan();
    cancelScanTimer();
    if (isRunning) {
      stopPhoneListening();
      graphView.saveState(prefs);
      DebugLog.closeWriter();
      beepHigh.release();
      beepLow.release();
      paused = false;
      DebugLog.setPaused(paused);
    }
    super.onDestroy();
    if (evaluationMode) {
    }
    registerPrefListener(false);
  }

  /**
   * Long presses of the search key are consumed so nothing else handles them.
   */
  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
      return true;
    }
    return super.onKeyLongPress(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = true;
    if (item.getItemId() == R.id.about) {
      final Intent anIntent = new Intent(this, about.class);
      anIntent.putExtra("idEval", evaluationMode);
      startActivity(anIntent);
    } else if (item.getItemId() == R.id.exit) {
      telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
      finish();

    } else if (item.getItemId() == R.id.drive) {
      // The log is flushed before its file name is handed to the next activity.
      flushLog();
      final Intent driveIntent = new Intent(this, drive2.class);
      driveIntent.putExtra("com.drive2.EXTRA_FILE_NAME", logFileName);
      driveIntent.putExtra("com.drive2.EXTRA_FILE_READ", 0);
      driveIntent.putExtra("com.drive2.EXTRA_FILE_TEXT", 1);
      driveIntent.putExtra("com.drive2.EXTRA_FILE_DESCRIPTION", "Radio status");
      driveIntent.putExtra("com.drive2.EXTRA_INTERNAL_STORAGE_FILESDIR", getBaseContext()
          .getFilesDir().toString());
      startActivity(driveIntent);
    } else if (item.getItemId() == R.id.settings) {
      final Intent prefsIntent = new Intent(getBaseContext(), preferences.class);
      // Request code 10 is matched in onActivityResult to apply the returned setting.
      startActivityForResult(prefsIntent, 10);
    } else if (item.getItemId() == R.id.btlist) {
      showBtFilterDialog();
    } else if (item.getItemId() == R.id.wilist) {
      showWifiFilterDialog();
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  protected void onPause() {
    super.onPause();
    try {
      if (isRunning) {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That case is only printed.
        unregisterReceiver(wifiReceiver);
      }
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    }
  }

  /**
   * Code 112 is the location and phone-state request from checkPermissionsAndStart and closes the
   * activity when refused. Code 113 is the storage request before a backup, 114 before a restore.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 112: {
        if ((grantResults.length > 0)
            && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
          startMonitoring();
        } else {
          Toast.makeText(this, getString(R.string.permissions_error), Toast.LENGTH_LONG).show();
          finish();
        }
        return;
      }
      case 113: {
        if ((grantResults.length > 0)
            && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          backupToSdCard();
        } else {
          Toast.makeText(this, getString(R.string.permissions_error_sd), Toast.LENGTH_LONG).show();
        }
        return;
      }
      case 114: {
        if ((grantResults.length > 0)
            && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          restoreFromSdCard();
          afterFileAction();
        } else {
          Toast.makeText(this, getString(R.string.permissions_error_sd), Toast.LENGTH_LONG).show();
          afterFileAction();
        }
        return;
      }
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  /**
   * Restores the detail level and cell texts saved by onSaveInstanceState, then shows the
   * first-run notice that onCreate skipped for a re-created activity.
   */
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    logCapacity = savedInstanceState.getInt("Lic");
    setCellInfo(savedInstanceState.getString("Signal"),
        savedInstanceState.getString("Cid"),
        savedInstanceState.getString("Lac"));
    showFirstRunDialog();
    logDebug("(restore)");
  }

  /**
   * Only acts once monitoring has started, since intentFilter and graphView are created there.
   * With Bluetooth off btDisabledCount is set to 1, so the later off broadcast does not repeat the
   * toast.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (isRunning) {
      registerReceiver(wifiReceiver, intentFilter);
      unregisterReceiver(wifiReceiver);
      registerReceiver(wifiReceiver, intentFilter);
      graphView.refresh();
      if (bluetoothAdapter != null) {
        if (bluetoothAdapter.isEnabled()) {
          logDebug("onResume");
          startBluetoothScan();
        } else {
          cancelBluetoothScan();
          graphView.addTypedSample(Utils.currentTimeMillis(), -113, 7, 0);
          clearBtInfo();
          btDisabledCount = 1;
          logDebug("state OFF (onResume)");
        }
        setBtVisible(prefs.getBoolean("checkboxPref_BT", false) & Utils.isBluetoothEnabled());
      }
    }
  }

  /**
   * Saves the detail level and the three cell texts that onRestoreInstanceState puts back.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    savedInstanceState.putInt("Lic", logCapacity);
    savedInstanceState.putString("Signal", (String) gsmSignalView.getText());
    savedInstanceState.putString("Cid", (String) cellCidView.getText());
    savedInstanceState.putString("Lac", (String) cellLacView.getText());
    super.onSaveInstanceState(savedInstanceState);
    logDebug("(save)");
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

}
