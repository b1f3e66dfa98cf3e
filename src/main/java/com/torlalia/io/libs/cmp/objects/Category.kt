/*
 * Category is a Parcelable holder for a category's texts, version, editable flag, purpose ids and
 * tools, so instances can be carried in a Parcel.
 */
package com.torlalia.io.libs.cmp.objects

import android.os.Parcel
import android.os.Parcelable

class Category() : Parcelable {
	var category_title: String = ""
	/**
	 * This stays -1 until it is assigned or read from a parcel.
	 */
	var category_version: Int = -1
	var editable: Boolean = true
	var category_subtext: String = ""
	var iab_purposes: IntArray? = null
	var non_iab_purpose: Int = -1
	var category_description: String = ""
	var category_list_text: String = ""
	var tools: List<Tool>? = null

	/**
	 * Fields are read in exactly the order writeToParcel writes them, so reordering either side
	 * alone shifts and corrupts every later field. A null string read back becomes empty.
	 */
	constructor(parcel: Parcel) : this() {
		category_title = parcel.readString() ?: ""
		category_version = parcel.readInt()
		// The Boolean travels as a byte, 1 for true and 0 for false.
		editable = parcel.readByte() != 0.toByte()
		category_subtext = parcel.readString() ?: ""
		iab_purposes = parcel.createIntArray()
		non_iab_purpose = parcel.readInt()
		category_description = parcel.readString() ?: ""
		category_list_text = parcel.readString() ?: ""
		// writeList stores each Tool as a Serializable value. A null list is read back as null.
		tools = parcel.readArrayList(Tool::class.java.classLoader) as ArrayList<Tool>?
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(category_title)
		parcel.writeInt(category_version)
		parcel.writeByte(if (editable) 1 else 0)
		parcel.writeString(category_subtext)
		parcel.writeIntArray(iab_purposes)
		parcel.writeInt(non_iab_purpose)
		parcel.writeString(category_description)
		parcel.writeString(category_list_text)
		parcel.writeList(tools)
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * Android's Parcelable mechanism requires this creator, named CREATOR, to rebuild instances.
	 */
	companion object CREATOR : Parcelable.Creator<Category> {
		override fun createFromParcel(parcel: Parcel): Category {
			return Category(parcel)
		}

		override fun newArray(size: Int): Array<Category?> {
			return arrayOfNulls(size)
		}
	}
}
