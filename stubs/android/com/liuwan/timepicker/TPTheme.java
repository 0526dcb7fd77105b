// Stand-in for the liuwan time picker's TPTheme (com.liuwan.timepicker): the wheel text colours
// handed to MyTimePickerView.setColorTheme.
package com.liuwan.timepicker;

public interface TPTheme {
    int colorTextNormal();

    int colorTextSelect();
}
