// Stand-in for the host platform's save operation: the view stores its model when it runs.
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {
}
