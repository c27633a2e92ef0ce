// Stand-in for the host platform's operation that does nothing itself: its plugins act on its key.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
}
