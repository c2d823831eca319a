package com.dravonex.communication;

import android.util.Log;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Maps fields to and from flat JSON objects by field name, using reflection.
 */
public class JSONSerializer {
	
	private static final String TAG = "JSONSerializer";
		
	/**
	 * objClass needs an accessible no-argument constructor. Otherwise the error is logged and null
	 * is returned. A failure on one field is logged and skipped, so the result can be partly
	 * filled.
	 */
	public static Object deSerialize(JSONObject jsonObject, Class objClass) {
		Object obj = null;
		
		try {
			Class currentClass = objClass;
			
			obj = objClass.newInstance();
			
			List<Field> fields = new ArrayList<Field>();
			
			// Collect the fields of the class and all its superclasses
			while ((currentClass != null) && (currentClass != Object.class)) {
					fields.addAll(Arrays.asList(currentClass.getDeclaredFields()));
					currentClass = currentClass.getSuperclass();
			}
			
			for (Field field : fields) {
				try {
					String name = field.getName();
					
					field.setAccessible(true);
							
					if (field.getType() == int.class) {
						// Missing keys give 0 for int and long, and NaN for float and double,
						// because of the opt* defaults.
						field.setInt(obj, jsonObject.optInt(name));
						continue;
					}
					
					if (field.getType() == long.class) {
						field.setLong(obj, jsonObject.optLong(name));
						continue;
					}
					
					if (field.getType() == float.class) {
						field.setFloat(obj, (float)jsonObject.optDouble(name));
						continue;
					}
					
					if (field.getType() == double.class) {
						field.setDouble(obj, jsonObject.optDouble(name));
						continue;
					}
					
					if (field.getType() == Integer.class) {
						// The parser stores a number as Integer, Long or Double, whichever fits,
						// so Long, Float and Double fields convert from any Number. A value of
						// another type is logged and the field stays null.
						field.set(obj, (Integer)jsonObject.opt(name));
						continue;
					}
					
					if (field.getType() == Long.class) {
						field.set(obj, (null == jsonObject.opt(name)) ? null : Long.valueOf(((Number)jsonObject.opt(name)).longValue()));
						continue;
					}
					
					if (field.getType() == Float.class) {
						field.set(obj, (null == jsonObject.opt(name)) ? null : Float.valueOf(((Number)jsonObject.opt(name)).floatValue()));
						continue;
					}
					
					if (field.getType() == Double.class) {
						field.set(obj, (null == jsonObject.opt(name)) ? null : Double.valueOf(((Number)jsonObject.opt(name)).doubleValue()));
						continue;
					}
					
					if (field.getType() == Date.class) {						
						// Uses the default-locale short date-time format. This must match the
						// format serialize writes, or parse throws.
						DateFormat dateFormat = SimpleDateFormat.getInstance();
						field.set(obj, dateFormat.parse(jsonObject.getString(name)));
						continue;
					}
					
					Object fieldObj = null;
					
					// Nested JSON objects are deserialized into the field's type
					if ((fieldObj = jsonObject.opt(name)) != null) {
						if (fieldObj.getClass() == JSONObject.class) {
							fieldObj = deSerialize(jsonObject.optJSONObject(name), field.getType());
							field.set(obj, fieldObj);
						}
						else 
							field.set(obj, fieldObj);
					}
				}
				catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		return obj;
	}
	
	public static String serialize(Object obj) {
		JSONObject jsonObject = new JSONObject();
		
		// The fields of the class and all its superclasses are written, as deSerialize reads them.
		List<Field> fields = new ArrayList<Field>();
		for (Class currentClass = obj.getClass(); (currentClass != null) && (currentClass != Object.class); currentClass = currentClass.getSuperclass()) {
			fields.addAll(Arrays.asList(currentClass.getDeclaredFields()));
		}
		for (Field field : fields) {
			try {
				String name = field.getName();
				
				field.setAccessible(true);
				
				if (field.getType() == int.class) {
					jsonObject.put(name, field.getInt(obj));
					continue;
				}
				
				if (field.getType() == long.class) {
					jsonObject.put(name, field.getLong(obj));
					continue;
				}
				
				if (field.getType() == float.class) {
					jsonObject.put(name, field.getFloat(obj));
					continue;
				}
				
				if (field.getType() == double.class) {
					jsonObject.put(name, field.getDouble(obj));
					continue;
				}
				
				if (field.getType() == Integer.class) {
					jsonObject.put(name, (Integer)field.get(obj));
					continue;
				}
				
				if (field.getType() == Long.class) {
					jsonObject.put(name, (Long)field.get(obj));
					continue;
				}
				
				if (field.getType() == Float.class) {
					jsonObject.put(name, (Float)field.get(obj));
					continue;
				}
				
				if (field.getType() == Double.class) {
					jsonObject.put(name, (Double)field.get(obj));
					continue;
				}
				
				if (field.getType() == Date.class) {						
					DateFormat dateFormat = SimpleDateFormat.getInstance();
					// A null Date makes format throw. The error is logged and the key is omitted.
					jsonObject.put(name, dateFormat.format((Date)field.get(obj)));
					continue;
				}
				
				// Values JSON can hold (strings, booleans, other numbers, arrays, collections) go
				// through JSONObject.wrap; any other object is written as a nested JSON object,
				// which deSerialize reads back into the field's type. A null value is left out.
				Object value = field.get(obj);
				jsonObject.put(name, (null == value) ? null : (null != JSONObject.wrap(value)) ? JSONObject.wrap(value) : new JSONObject(serialize(value)));
			}
			catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		// An object with no written fields yields null, not "{}".
		return (jsonObject.length() > 0 ) ? jsonObject.toString() : null;		
	}
}
