/*
 * Holds one drug's id, name, size, form, price and a similarity score. It writes all seven fields
 * to a Parcel and reads them back through CREATOR. The Parcel constructor must read in exactly the
 * order writeToParcel writes: the long first, then five strings, then the float.
 */
package welvivex.apps.easydrugs.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A drug with its form and price. Parcelable, so that DrugList keeps its result across a
 * rotation; the favourite and recent lists find it by its declared "id" field.
 */
public class Drug implements Parcelable {

	long id;
	String name;
	String size;
	String formId;
	String formName;
	/**
	 * Kept as text and shown unchanged by DrugAdapter.
	 */
	String price;
	float similarity;

	public Drug() {
	}

	/**
	 * Mirrors writeToParcel field for field; a new field must be added to both at the same
	 * position, or every later field reads shifted data.
	 */
	protected Drug(Parcel in) {
		id = in.readLong();
		name = in.readString();
		size = in.readString();
		formId = in.readString();
		formName = in.readString();
		price = in.readString();
		similarity = in.readFloat();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(name);
		dest.writeString(size);
		dest.writeString(formId);
		dest.writeString(formName);
		dest.writeString(price);
		dest.writeFloat(similarity);
	}

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so no content flags are reported.
		return 0;
	}

	public static final Creator<Drug> CREATOR = new Creator<Drug>() {
		@Override
		public Drug createFromParcel(Parcel in) {
			return new Drug(in);
		}

		@Override
		public Drug[] newArray(int size) {
			return new Drug[size];
		}
	};

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public void setSize(String size) { this.size = size; }

	public String getFormId() { return formId; }
	public void setFormId(String formId) { this.formId = formId; }

	public String getFormName() { return formName; }
	public void setFormName(String formName) { this.formName = formName; }

	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }

	public float getSimilarity() { return similarity; }
	public void setSimilarity(float similarity) { this.similarity = similarity; }
}
