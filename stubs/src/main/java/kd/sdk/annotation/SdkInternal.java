// Stand-in for the host SDK's marker of internal members.
package kd.sdk.annotation;

import java.lang.annotation.Documented;

@Documented
public @interface SdkInternal {
}
