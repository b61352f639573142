/*
 * Groups sensor readings as strings, plus a JSONArray assigned before use.
 */
package com.alnoVo.beanClasses

import org.json.JSONArray

class TempData {
    var sensor:String=""
    var array_size:String=""
    var ambient_temp:String=""
    var body_temp:String=""
    lateinit var data:JSONArray
}
