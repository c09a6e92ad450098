package com.wh.us.utils;

import java.io.File;
import java.util.List;

public class WHRootedTracker
{
    /**
     * this function checks to see if this device is rooted
     *
     * @return true iff any of the given files exists on the device
     */
    public static final boolean isRooted(List<String> blacklistedRootFiles)
    {
        // A null list gives no paths to test, so the device is reported as not rooted.
        if (blacklistedRootFiles == null)
        {
            return false;
        }

        boolean isRooted = false;
        // Stops at the first path that exists. Order only affects how many paths are tested.
        for (int i = 0, len = blacklistedRootFiles.size(); !isRooted && i < len; i++)
        {
            final String fullPathToFile = blacklistedRootFiles.get(i);
            isRooted = doesExist(fullPathToFile);

            if (isRooted)
            {
                return isRooted;
            }
        }

        return isRooted;
    }

    /**
     * return true iff the file corresponding to fullPathToFile exists on the device
     * @param fullPathToFile the full path of the file to check
     * @return false if the path is empty or the file cannot be checked
     */
    static final boolean doesExist(final String fullPathToFile)
    {
        // Null or empty entries count as absent.
        if (WHUtility.isEmpty(fullPathToFile))
        {
            return false;
        }

        File file = new File(fullPathToFile);

        try
        {
            // File.exists can throw SecurityException, which is swallowed so the path counts as
            // absent.
            return file.exists();
        }
        catch (Exception doNothing)
        {
        }

        return false;
    }
}
