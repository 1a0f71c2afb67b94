package com.dalritix.dalritix.util;

public class DalritixServiceUtils {

} /* End of Class */
