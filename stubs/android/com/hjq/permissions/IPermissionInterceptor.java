// Stand-in for XXPermissions' request interceptor (see XXPermissions.java); the app passes an
// empty one, so it has no member.
package com.hjq.permissions;

public interface IPermissionInterceptor {
}
