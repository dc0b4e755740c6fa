package com.pritavex.utilities.logger;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pritavex.utilities.TUConfiguration;
import com.pritavex.utilities.TUException;
import com.pritavex.utilities.TUUploadFile;
import com.pritavex.utilities.TUUtilityFunctions;
import com.pritavex.utilities.connection.TUConnectionInformation;
import com.pritavex.utilities.googleplayservices.TUGooglePlayLocationServices;
import com.pritavex.utilities.networkcontrol.TUNetworkQueue_Controller;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	A logger that writes log messages to files and uploads them as a zip file.
 *
 */
final public class TULoggerImpl extends TULogger
{
    //Constants
    private static final String TAG = "TULoggerImpl"; //Log Tag
    private static final long HARDDIRLIMIT = 1024L*1024L; //1 MB.
    private static final long SOFTDIRLIMIT = 512L*1024L; //512 KB

    //Console logging switch; currently off.
    private static final boolean isConsoleLoggingTurnedOn = false;

    //Logger used by the queued export runnable
    private static TULogger thisLogger = null;

    //Instance Variables
    private final boolean shouldZipJsonCheck = false;
    private final TULoggerConfig configuration; //used to hold parameters
    private BufferedWriter out;
    private volatile boolean isInitialized = false;
    private boolean isHardLimitReached; //true if size of new log files is above limit
    private long logDirectorySize;
    public volatile boolean isExporting = false;
    private long exportWaitingPeriod;
    private int numberOfConsecutiveExportsToAttempt;
    private boolean shouldExport;
    private int exportFailCount;
    Timer timer;

    /**
     * This runnable is shared by all instances. It runs concludeLogsBlocking on whichever logger
     * last stored itself in thisLogger, so that assignment must happen before queuing.
     */
    private static Runnable logRunnable = new Runnable() {
        @Override
        public void run() {
            //upload
            if (thisLogger != null) {
                thisLogger.concludeLogsBlocking(false);
            }
        }
    };

    /**
     * Defaults are a one-hour wait after the attempt limit is hit and three attempts. With an
     * invalid configuration, initialize() leaves the logger disabled.
     */
    TULoggerImpl(TULoggerConfig initWith)
    {
        super();
        isExporting = false;
        exportWaitingPeriod = 1000L * 60L * 60L; // 1 hour
        numberOfConsecutiveExportsToAttempt = 3;
        shouldExport = true;
        exportFailCount = 0;
        configuration = initWith; //Note: Some parameters may be null (use method isValidConfiguration() for a safety check).

        initialize();
    }

    /**
     * This method will cause the buffer to start back up and create any necessary directories.
     * You generally don't need to call this method.
     *
     * <p>This method is called from the constructor.
     */
    private synchronized void initialize()
    {
        if (isValidConfiguration())
        {
            if (!configuration.getMainLogDirectory().exists()) {configuration.getMainLogDirectory().mkdirs();}
            // The && stops before reopening the writer when the device info write fails. Both must
            // succeed for the logger to be initialized.
            if (refreshDeviceInfoFile() && reopenMainBuffer())
            {
                refreshDirectorySize();
                refreshHardLimit();
                isInitialized = true;
                return;
            }
        }

        logToConsole(TUBaseLogCode.ERROR.low, TAG, "TULogger configuration invalid.  Logger not initialized.");
    }

    /**
     * This method will update the HardLimitReached flag.  It should be called at initialization of the logger
     * and anytime files are deleted from memory.
     */
    private void refreshHardLimit()
    {
        // Here the limit must be strictly exceeded, while log() sets the flag at greater than or
        // equal.
        isHardLimitReached = logDirectorySize > HARDDIRLIMIT;
    }

    /**
     * This method updates the directory size to the file system.  It should be called by the initialize method
     */
    private void refreshDirectorySize()
    {
        logDirectorySize = getDirectorySize(configuration.getMainLogDirectory());
    }

    /**
     * This method checks to see if all of the key items within core auxiliary message configurations are <i>not</i> null and valid.
     * @return Returns true if the item is safe to use and valid.
     */
    private boolean isValidConfiguration()
    {
        boolean result = true;

        // Checked first so the getter calls below cannot throw on a null configuration.
        if (configuration == null) {return false;}

        if
            (
                (configuration.getContext() == null) ||
                (configuration.getDbVer() == null) ||
                (configuration.getDeploymentKey() == null) ||
                (configuration.getMainDeviceInfoFile() == null) ||
                (configuration.getMainLogDirectory() == null) ||
                (configuration.getMainLogFile() == null) ||
                (configuration.getSdkReportingName() == null) ||
                (configuration.getSdkVer() == null)
            )
        {
            result = false;
        }

        return result;
    }

    /**
     * This method will refresh the main device information file.
     *
     * @return Returns true if the file was successfully refreshed.
     */
    private boolean refreshDeviceInfoFile()
    {
        boolean success = true;
        BufferedWriter bw = null;
        try
        {
            // false overwrites the device info file on every initialize.
            bw = new BufferedWriter(new FileWriter(configuration.getMainDeviceInfoFile(), false));
            DeviceInformation devInfo = new DeviceInformation(configuration);
            String messageDeviceInfo = devInfo.toStringJSON();
            bw.write(messageDeviceInfo);
            bw.flush();
            bw.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            success = false;
        }
        finally
        {
            IOUtils.closeQuietly(bw);
        }
        return success;
    }

    /**
     * This method will force a new main buffered writer to be instantiated.
     * @return Returns true if successful.
     */
    private boolean reopenMainBuffer()
    {
        boolean success = true;
        try
        {
            // Closing flushes the old writer before it is replaced.
            if (out != null) {out.close();}
            // Append mode keeps earlier lines when the writer is reopened.
            out = new BufferedWriter(new FileWriter(configuration.getMainLogFile(), true));
        }
        catch( IOException ioe )
        {
            ioe.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public synchronized void clearLogs()
    {
        // If initialize() fails below, the flag stays false and log() drops every message.
        isInitialized = false;

        Log.i(TAG, "Emptying log directory: " + configuration.getMainLogDirectory().getAbsolutePath());
        //Deletes all files from directory.  Not sub directories.
        File[] theList = configuration.getMainLogDirectory().listFiles();
        Log.d(TAG, "Removing files ~" + theList.length + " from log directory.");
        for (File f : theList)
        {
            if(f.isFile())
            {
                Log.i(TAG, "Deleting file: " + f.getAbsolutePath());
                f.delete();
            }
        }

        initialize();

        // With the error flag cleared, later conclude calls without debug mode clear the logs
        // rather than export them.
        setHasErrorPref(false);
    }

    @Override
    public synchronized void exportAndClearLogs(boolean debugMode)
    {
        // Without debug mode and with no recorded error, the logs are deleted, not uploaded.
        if (!debugMode && !getHasErrorPref())
        {
            clearLogs();
        }
        else
        {
            doWifiExport();
        }
    }

    @Override
    public synchronized void concludeLogsBlocking(boolean debugMode) {
        if (!debugMode && !getHasErrorPref()) {
            clearLogs();
        } else {
            // shouldExport(false) has a side effect: once the fail count reaches the attempt
            // limit, it turns exporting off and starts the resume timer.
            boolean export = shouldExport(false);
            boolean wifiOn = TUConnectionInformation.isOnWifi(configuration.getContext());
            if (wifiOn && export) {
                isExporting = true;
                uploadLogsBlocking();
            } else {
                String msg = "Connect to Wifi To Upload Error Logs";
                logToConsole(TUBaseLogCode.WARNING.low, "TULog", msg);
            }
        }
        // Reset on every path. This also releases the flag that addMessageLogsToNetworkQueue() set
        // when it queued this call.
        isExporting = false;
    }

    /**
     * Non-blocking: the export is only queued. This is also called from the synchronized log().
     */
    @Override
    public void concludeLogs(boolean debugMode)
    {
        if (!debugMode && !getHasErrorPref())
        {
            clearLogs();
        }
        else
        {
            addMessageLogsToNetworkQueue();
        }

    }

    /**
     * This method will ready all current messages for uploading.  Unlike <i>concludeLogsBlocking()</i> this
     * method is ... non-blocking.  Meaning that it will do all of the heavy lifting and run on a separate thread
     * AND you won't have to wait for the thread to finish ...
     *
     * <p>The method adds the log export to the end of the network queue when on Wifi and exporting is allowed.
     *
     */
    private void addMessageLogsToNetworkQueue()
    {
        // Skips the connectivity and export checks while an export is already pending.
        if (!isExporting)
        {
            boolean export = shouldExport(false);
            boolean wifiOn = TUConnectionInformation.isOnWifi(configuration.getContext());
                if (wifiOn && export) {
                if (!isExporting)
                {
                    isExporting = true;
                    thisLogger = this;
                    logToConsole(TUBaseLogCode.WARNING.low, TAG, "Adding to Queue: Export Logs at time: " + System.currentTimeMillis());
                    // The reporting name "TNATAppLogs" selects the app queue tag; every other name
                    // selects the SDK tag.
                    String exportTag = configuration.getSdkReportingName().equals("TNATAppLogs") ? TUNetworkQueue_Controller.ExportLogsAppTag : TUNetworkQueue_Controller.ExportLogsSDKTag;
                    TUNetworkQueue_Controller.addToEndOfQueue(logRunnable, exportTag);
                }
            } else {
                String msg = "Unable to export at this time";
                if (!wifiOn) {
                    msg = "Connect to Wifi To Upload Error Logs";
                }
                logToConsole(TUBaseLogCode.WARNING.low, "TULog", msg);
            }
        }
    }

    @Override
    public synchronized void log(int code, String tag, String msg, String stackTrace)
    {
        if (!isInitialized)
        {
            logToConsole(TUBaseLogCode.WARNING.low, TAG, "TULogger not initialized correctly.  Logging disabled.");
            return;
        }

        boolean isError = TUBaseLogCode.isError(code);

        // The flag is kept in shared preferences, so it lasts until clearLogs() resets it.
        if (isError) {setHasErrorPref(true);}

        String logMessage;
        // At the hard limit the message itself is dropped; only an export attempt is made.
        if (isHardLimitReached)
        {
            //check if logs need to be sent
            concludeLogs(false);
        }
        else
        {
            long timestamp = System.currentTimeMillis();
            if (isError)
            {


                //Location
                double latitude = TUGooglePlayLocationServices.getLastKnownLatitude();
                double longitude = TUGooglePlayLocationServices.getLastKnownLongitude();
                double altitude = TUGooglePlayLocationServices.getLastKnownAltitude();

                // If any one coordinate equals the error code, all three are written as 0.0.
                if ((latitude == TUException.getDefaultErrorCode()) || (longitude == TUException.getDefaultErrorCode()) || (altitude == TUException.getDefaultErrorCode()))
                {
                    // Field order is timestamp|code|msg|stackTrace|tag|lat|lon|alt, and
                    // loadMessages() reads the fields back by position. A '|' or line break inside
                    // the message, stack trace or tag shifts or splits the fields, so that line is
                    // skipped or misread at export.
                    logMessage = timestamp + "|" + code + "|" + msg + "|" + stackTrace + "|" + tag + "|0.0|0.0|0.0"; //without location
                }
                else
                {
                    logMessage = timestamp + "|" + code + "|" + msg + "|" + stackTrace + "|" + tag + "|" + latitude + "|" + longitude + "|" + altitude; //with location
                }

            }
            else
            {
                logMessage = timestamp + "|" + code + "|" + msg + "|" + stackTrace + "|" + tag + "|0.0|0.0|0.0"; //without location
            }

            // The size before this write decides both limits, so the line that crosses a limit is
            // still written. Example: at 1,048,570 a 100-character line is written and the size
            // becomes 1,048,671. Only the next call sets the hard flag and stops writing.
            long testPreWrite = logDirectorySize;
            if (testPreWrite >= HARDDIRLIMIT)
            {
                isHardLimitReached = true;
            }

            // Written before concluding so the triggering line is part of the export.
            writeToFile(logMessage);

            // When no error has been recorded, concludeLogs(false) clears the logs instead of
            // exporting them. So passing the soft limit without an error deletes the whole
            // directory. With the error flag set it queues an export, and every error line also
            // takes this path.
            if ((testPreWrite >= SOFTDIRLIMIT) || isError)
            {
                //check if logs need to be sent
                concludeLogs(false);
            }

            logToConsole(code, tag, msg);
        }
    }

    /**
     * This method is used by the log method to print the log to the console.
     * Console output is disabled.
     *
     * @param code
     * @param tag
     * @param msg
     */
    private void logToConsole(int code, String tag, String msg)
    {
    }

    /**
     * This method will write<FONT color="#E6CC00"><B> <I>message</I> </B></FONT>to the file given.
     *
     * @param message The String to write to the file
     */
    synchronized private void writeToFile(String message)
    {
        try
        {
            // Past the hard limit writes are skipped, but the flush still runs.
            if (!isHardLimitReached)
            {
                out.write(message + "\n");
                // The count grows by characters plus one for the newline, not by encoded bytes. It
                // only approximates the file size until initialize() recomputes it from disk.
                logDirectorySize = logDirectorySize + message.length() + 1;
            }
            out.flush();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * getDirectorySize: This method gets the size of the logging Directory <br/>
     * <br/>
     *
     * @param dir
     *            root File object to scan
     * @return size in bytes
     */
    private static long getDirectorySize(File dir)
    {
        long size = 0;

        if (dir.exists())
        {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++)
            {
                if (fileList[i].isDirectory())
                {
                    // Subdirectories count toward the size even though clearLogs() leaves them in
                    // place.
                    size += getDirectorySize(fileList[i]);
                }
                else
                {
                    size += fileList[i].length();
                }
            }
        }
        return size;
    }

    /**
     *  <p>Zip and upload the logs, then reinitialize the logger.</p>
     *  <p>This method is blocking.</p>
     *
     */
    public synchronized void uploadLogsBlocking()
    {
        // Zipping deletes the main log and device info files, so initialize() must run on both
        // outcomes to recreate them and reopen the writer.
        boolean isUploadSuccessful = parseAndUploadLogs();
        initialize();


        if (isUploadSuccessful)
        {
            logToConsole(TUBaseLogCode.INFO.low, "TULog", "Logs Uploaded Successfully");
            exportFailCount = 0;

        }
        else
        {
            logToConsole(TUBaseLogCode.ERROR.low, "TULog", "fully");
            exportFailCount++;
        }
    }

    /**
     * Starts an asynchronous upload of the logs when on Wifi and exporting is allowed.
     */
    public void doWifiExport()
    {
        boolean export = shouldExport(false);
        boolean wifiOn = TUConnectionInformation.isOnWifi(configuration.getContext());
        if (wifiOn && export)
        {
            if (!isExporting)
            {
                isExporting = true;
                TUUtilityFunctions.executeConncurrentAsync(new ExportLog());
            }
        }
        else
        {
            String msg = "Unable to export at this time";
            if (!wifiOn) {msg = "Connect to Wifi To Upload Error Logs";}
            logToConsole(TUBaseLogCode.WARNING.low, "TULog", msg);
        }
    }

    /**
     * This method will parse all of the current log files into one shared Zip file and then upload it using the provided settings.
     *
     * @return boolean : True if successfully uploaded the logs, otherwise false.
     */
    synchronized private boolean parseAndUploadLogs()
    {
        boolean result = false;
        try
        {
            File zFile = smartZipDirectory();
            if (uploadZipFile(zFile))
            {
                // Local files, including the zip, are removed only after a successful upload. On
                // failure the zip stays for the next attempt.
                clearLogs();
                result = true;
            }
        }
        catch (Exception e)
        {
            logToConsole(TUBaseLogCode.ERROR.high, "TULoggerImpl", e.getMessage());
            result = false;
        }

        return (result);

    }

    /**
     * <p>This method will use getJSONToSend() to create a json file from the current logs.  This method will use the core values set in the <i> TULoggerConfig </i>.</p>
     * <p/>
     * The json file is only written when the hard limit is not reached or there are messages to send.
     *
     * <p>This file will be added to the zip file that is created and uploaded.</p>
     *
     * @return File : the zip file, or null if it could not be created.
     */
    public File smartZipDirectory()
    {
        File zFile = null;
                try
        {
            // The timestamp keeps each export's JSON and zip names distinct. The zip is this name
            // plus ".zip".
            String fileName = configuration.getMainLogFile().getAbsolutePath() + "_" + System.currentTimeMillis();

            JSONObject objectToSend = getJSONToSend();

            File jsonFile = null;
            //Null check
            if (objectToSend == null)
            {
                zFile = null;
            }
            else
            {
                // test hard limit, json and whether payload is sendable
                String dataToWrite = null;
                // The JSON file is skipped only when the hard limit is reached and there are no
                // messages.
                if (!isHardLimitReached || greaterThanZeroMessages(objectToSend))
                {
                    BufferedWriter out = null;
                    try
                    {
                        jsonFile = new File(fileName);

                        FileWriter fw = new FileWriter(jsonFile);
                        out = new BufferedWriter(fw);
                        dataToWrite = objectToSend.toString();
                        out.write(dataToWrite);
                        out.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        if ((jsonFile != null) && jsonFile.isFile())
                        {
                            jsonFile.delete();
                        }
                    }
                    finally
                    {
                        IOUtils.closeQuietly(out);
                        if (dataToWrite != null) {System.out.println("Json payload size = " + dataToWrite.length());}
                    }

                }


                //Continue regardless.

                //Clear out old files

                //smart limits
                //----------------------
                //Delete the main log file
                //Note: There should never be more than one *.zip file when we go to zip the files.

                configuration.getMainLogFile().delete();
                // The raw log and device info files are removed before zipping because their
                // content is already in the JSON file. initialize() recreates both afterwards.
                configuration.getMainDeviceInfoFile().delete();

                String zipFileName = fileName + ".zip";

                zFile = new File(zipFileName);

                //Look for an existing zip file
                ArrayList<File> zipFiles = TUUtilityFunctions.findFilesWithExtension(configuration.getMainLogDirectory(), "zip");

                File oldZipFile = null;
                if (zipFiles.size() >= 2)
                {
                    logToConsole(TUBaseLogCode.ERROR.low, "TULog", "Multiple zip files found when only 1 is expected");
                    // Only the first zip receives the new JSON. The others stay in the directory
                    // until clearLogs() deletes them.
                    oldZipFile = zipFiles.get(0);
                }
                else if (zipFiles.size() == 1)
                {
                    oldZipFile = zipFiles.get(0);
                }

                // The array is never null, but its single element is null when no JSON file was
                // written.
                File[] jsonFiles = new File[1];
                jsonFiles[0] = jsonFile;


                // A zip left by a failed upload is reused: the new JSON file is added to it, and
                // it is renamed to the new timestamped name. Unsent logs therefore accumulate
                // until an upload succeeds.
                if ((oldZipFile != null))
                {
                    if (jsonFiles != null)
                    {
                        TUUtilityFunctions.addFilesToExistingZip(oldZipFile, jsonFiles);
                    }

                    // rename old file
                    oldZipFile.renameTo(zFile);

                }
                else // create a new file
                {
                    // Zips the whole log directory, which at this point holds the JSON file and
                    // any other leftover files.
                    TUUtilityFunctions.zipDirectory(configuration.getMainLogDirectory(), zFile);
                }


                //Cleanup json file
                if (jsonFile != null)
                {
                    if (jsonFile.exists())
                    {
                        jsonFile.delete();
                    }
                }

                // if the zip file isn't created return null
                if ((zFile != null) && !zFile.exists())
                {
                    zFile = null;
                }
                else
                {
                    System.out.println("Zip file size = " + zFile.length());
                }
                //----------------------
                //End smart limits
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            zFile = null;
        }

        return (zFile);
    }

    /**
     * This method uploads a zip file to the log server.
     *
     * @return Returns true if successful.
     */
    private boolean uploadZipFile(File zFile)
    {
        boolean upload = false;

        try
        {
            upload = TUUploadFile.uploadFile(configuration.getContext(), configuration.getDeploymentKey(), configuration.getSdkReportingName(), zFile, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return upload;
    }

    /**
     * This method is used to generate the root json object that contains the contents
     * of the zip file and has a specific standarized json file
     *
     * @return JsonObject
     */
    private JSONObject getJSONToSend()
    {
        JSONObject objectToSend = null;
        JSONObject device = loadDeviceInformation();
        JSONArray messages = loadMessages();

        try
        {
            objectToSend = new JSONObject(); // root object of payload
            objectToSend.put("device", device);
            objectToSend.put("messages", messages);
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        return objectToSend;
    }

    /**
     * This test determines whether there is at least one JSON message in the payload.
     * Will fail return false in cases where the JSON cannot be correctly parsed.
     *
     * @param objectToSend JSONObject to test
     * @return boolean if file contents exist in given JSON
     */
    static boolean greaterThanZeroMessages(JSONObject objectToSend)
    {
        boolean result = false;
        try
        {
            // The cast throws if "messages" is missing or not an array. That is caught and
            // reported as no messages.
            JSONArray jsa = (JSONArray) objectToSend.get("messages");

            if (jsa.length() > 0)
            {
                result = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This method will get the device information from the default baked in device info file.
     *
     * @return JSONObject with device information
     */
    JSONObject loadDeviceInformation()
    {
        BufferedReader br = null;
        String line = null;

        try
        {
            br = new BufferedReader(new FileReader(configuration.getMainDeviceInfoFile()));
            StringBuilder wholeFile = new StringBuilder();

            while ((line = br.readLine()) != null)
            {
                wholeFile.append(line);
            }
            br.close();
            // Lines are joined without separators; the file is parsed as a single JSON object.
            return new JSONObject(wholeFile.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            IOUtils.closeQuietly(br);
        }
        return null;
    }

    /**
     * This message will get all of the messages from the baked in file buffer.
     *
     * @return JSONArray
     */
    JSONArray loadMessages()
    {
        String line = null;
        BufferedReader br = null;
        JSONArray array;
        try
        {
            br = new BufferedReader(new FileReader(configuration.getMainLogFile()));
            line = null;
            array = new JSONArray();

            while ((line = br.readLine()) != null)
            {
                // Blank lines are skipped. A line that fails to parse is logged and skipped on its
                // own, so the rest still load.
                if (line.isEmpty()) {continue;}

                String[] fields = line.split("\\|");
                try
                {
                    HashMap<String, Object> objectMap = new HashMap<String, Object>();
                    objectMap.put("timestamp", Long.valueOf(fields[0]));
                    objectMap.put("code", Integer.valueOf(fields[1]));
                    objectMap.put("message", fields[2]);
                    objectMap.put("stackTrace", fields[3]);
                    objectMap.put("className", fields[4]);

                    HashMap<String, Object> locationMap = new HashMap<String, Object>();
                    locationMap.put("latitude", Double.valueOf(fields[5]));
                    locationMap.put("longitude", Double.valueOf(fields[6]));
                    locationMap.put("altitude", Double.valueOf(fields[7]));

                    JSONObject jsonLocationObject = new JSONObject(locationMap);
                    objectMap.put("location", jsonLocationObject);

                    JSONObject jsonObject = new JSONObject(objectMap);
                    array.put(jsonObject);
                }
                catch (Exception e)
                {
                    logToConsole(TUBaseLogCode.ERROR.low, TAG, "Problem reading json line: " + e.getMessage() + " [" + line + "]");
                }
            }

            br.close();
        }
        catch (Exception e)
        {
            // If the file cannot be opened or read, the result is an empty array, so a payload is
            // still built with the device object.
            logToConsole(TUBaseLogCode.ERROR.low, TAG, "Problem reading main message file: " + e.getMessage());
            array = new JSONArray();
        }
        finally
        {
            IOUtils.closeQuietly(br);
        }

        return array;
    }

    /**
     * With override true, exporting is re-enabled whatever the fail count, and the count is left
     * unchanged.
     */
    public synchronized boolean shouldExport(boolean override)
    {
        boolean result;
        if (override)
        {
            result = startUpExport();
        }
        else
        {
            // With the default of 3 attempts, fail counts 0, 1 and 2 allow an export. At 3,
            // exporting stops until ResumeExportTask resets the count after exportWaitingPeriod.
            if (exportFailCount < getNumberOfConsecutiveExportsToAttempt() && shouldExport)
            {
                result = startUpExport();
            }
            else
            {
                result = shutDownExport();
            }
        }
        return result;
    }

    protected boolean getHasErrorPref()
    {
        // returns false if context is null or SharedPreferene variable hasError is set to false
        boolean toReturn;
        boolean hasErrorFlag = false;
        Context cont = configuration.getContext();
        if (cont == null)
        {
            toReturn = hasErrorFlag;
        }
        else
        {
            try
            {
                String hasErrorString = TUConfiguration.getValueFromPreferenceKey(cont, TUConfiguration.sharedPreferenceHasErrorInLogs);
                // Only the string "true", in any case, gives true. A missing value reads as false.
                hasErrorFlag = Boolean.valueOf(hasErrorString);
                toReturn = hasErrorFlag;
            }
            catch (Exception e)
            {
                toReturn = hasErrorFlag;
            }
        }
        return toReturn;
    }

    /**
     * Always returns false; failures to store the flag are ignored.
     */
    protected boolean setHasErrorPref(boolean trueFalse)
    {
        //stores the flag in the preferences; always returns false
        boolean toReturn = false;
        Context cont = configuration.getContext();
        if (cont != null)
        {
            try
            {

                String hasErrorString = String.valueOf(trueFalse);
                TUConfiguration.setValueFromPreferenceKey(cont, TUConfiguration.sharedPreferenceHasErrorInLogs, hasErrorString);
            }
            catch (Exception e)
            {
                toReturn = false;
            }
        }
        return toReturn;
    }

    public void setExportWaitingPeriod(long timeInMillis)
    {
        exportWaitingPeriod = timeInMillis;
    }

    public long getExportWaitingPeriod()
    {
        return exportWaitingPeriod;
    }

    public void setNumberOfConsecutiveExportsToAttempt(int attempts)
    {
        numberOfConsecutiveExportsToAttempt = attempts;
    }

    public int getNumberOfConsecutiveExportsToAttempt()
    {
        return numberOfConsecutiveExportsToAttempt;
    }

    protected int getExportFailCount()
    {
        return exportFailCount;
    }

    private boolean shutDownExport()
    //switches off this.shouldExport, starts the wait timer unless it is already waiting, and returns validity
    {
        // The timer starts only on the change from enabled to disabled, so repeated checks while
        // waiting do not push the resume time back.
        if (shouldExport)
        {
            this.shouldExport = false;
            startExportTimer();
        }
        return shouldExport;
    }

    private boolean startUpExport()
    //switches on this.shouldExport but returns validity
    {
        this.shouldExport = true;
        return shouldExport;
    }

    protected synchronized void resetExportStats()
    {
        startUpExport();
        this.exportFailCount = 0;
    }

    private void startExportTimer()
    {
        // Cancelling the old timer keeps at most one resume task pending.
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();
        timer.schedule(new ResumeExportTask(), exportWaitingPeriod);
    }

    /**
     * Runs the upload off the main thread. The result and fail count are applied in onPostExecute
     * on the main thread.
     */
    private class ExportLog extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... params)
        {
            // As in uploadLogsBlocking(), initialize() recreates the files removed while zipping,
            // whether or not the upload succeeded.
            boolean isUploadSuccessful = parseAndUploadLogs();
            initialize();
            return isUploadSuccessful;
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            isExporting = false;
            if (success)
            {
                logToConsole(TUBaseLogCode.INFO.low, "TULog", "Logs Uploaded Successfully");
                // Locked because shouldExport() reads the count under the same monitor, and this
                // callback runs on the main thread.
                synchronized (TULoggerImpl.this) {exportFailCount = 0;}

            }
            else
            {
                logToConsole(TUBaseLogCode.ERROR.low, "TULog", "Logs Failed to Upload Successfully");
                synchronized (TULoggerImpl.this) {exportFailCount++;}
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            isExporting = true;
        }

    }

    /* Re-enables exporting once the waiting period has passed.
     */
    private class ResumeExportTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Re-enables exporting and zeroes the fail count once the waiting period ends.
            resetExportStats();
            this.cancel();
        }

    }


}
