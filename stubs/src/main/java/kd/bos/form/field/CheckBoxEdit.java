// Stand-in for the host platform's check box field: its value reads false until set (named in a form layout).
package kd.bos.form.field;

import kd.bos.form.control.Control;

public class CheckBoxEdit extends Control {
}
