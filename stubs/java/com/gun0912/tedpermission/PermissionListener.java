/* Stand-in for TedPermission 2.x's listener (com.gun0912.tedpermission), whose API is not served. */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
