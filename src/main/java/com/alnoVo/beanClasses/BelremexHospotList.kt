/*
 * Holds an ip and mac string pair, each starting empty.
 */
package com.alnoVo.beanClasses

class BelremexHospotList {
     var ip: String = "";
     internal var mac : String = "";

}
