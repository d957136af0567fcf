/*
 * Holds fixed map data for the Google Maps Android API: a reference point with its coordinates,
 * two camera positions, zoom levels, flag values, and one nested class for each named location.
 * LatLng and CameraPosition are objects, so they are built once when the interface is first
 * initialised, unlike the primitive and string fields, which are compile-time constants. Every
 * nested class carries the same six string fields, NAME, LAT, LONG, SNIPPET, ZOOM and TRIVIAL,
 * with numbers kept as text and absent values as null.
 */
package com.velrarex.technex.constants;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public interface MapConstants {

    public static final String bhu_name="BHU";
    public static final String bhu_snippet="University";
    /**
     * These are the same coordinates as bhu_lat, bhu_long and the target of BHU_position, so a
     * change must be made in all four places.
     */
    public static final LatLng BHU = new LatLng(25.268294, 82.990465);
    public static final double bhu_lat =25.268294 ;
    public static final double bhu_long =82.990465 ;
    /**
     * The builder fixes the target, zoom and bearing. Zoom 7.5 shows a far wider area than
     * IITBHU's 15, since each zoom step halves the width shown. Bearing 190 turns the map so that
     * the direction 190 degrees clockwise from north points up.
     */
    public static final CameraPosition BHU_position=new CameraPosition.Builder().target(new LatLng(
            25.268294, 82.990465)).zoom(7.5f).bearing(190).build();
    public static final CameraPosition IITBHU=new CameraPosition.Builder().target(new LatLng(
            25.262473, 82.989714)).zoom(15f).bearing(10).build();
    /**
     * One declaration gives two distinct levels: bhu_zoom is 13 and zoom_bhu is 14.1.
     */
    public static final float bhu_zoom=13f,zoom_bhu=14.1f;
    public static final int bhu_trivial=0;
    /**
     * The nested classes copy these flags as text, "1" or "0", in their TRIVIAL fields;
     * bhu_trivial above is 0, the NONTRIVIAL value.
     */
    public static final int TRIVIAL=1;
    public static final int NONTRIVIAL=0;
    public static final int SCROLL_BY_PX=100;


    /**
     * Nested classes of an interface are implicitly public and static, so their fields are read as
     * MapConstants.SB.NAME. This is the only location with a non-null SNIPPET.
     */
    public class SB{
        public static final String NAME="Swatantra Bhavan";
        /**
         * LAT and LONG are strings, so using them as numbers needs parsing; for example,
         * Double.parseDouble(LAT) gives 25.260668.
         */
        public static final String LAT="25.260668";
        public static final String LONG="82.99451";
        public static final String SNIPPET="Indoor Auditoruim";
        public static final String ZOOM=null;
        /**
         * Adding the empty string turns the int into the constant string "0".
         */
        public static final String TRIVIAL=NONTRIVIAL+"";
    }
    public class MechDept{
        public static final String NAME="Mechanical Dept";
        public static final String LAT="25.26175";
        public static final String LONG="82.991651";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        public static final String TRIVIAL=NONTRIVIAL+"";
    }
    public class CivilDept{
        public static final String NAME="Civil Dept";
        public static final String LAT="25.262895";
        public static final String LONG="82.991897";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        public static final String TRIVIAL=NONTRIVIAL+"";
    }

    public class LC{
        public static final String NAME="Limbdi Corner";
        public static final String LAT="25.260782";
        public static final String LONG="82.986914";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        public static final String TRIVIAL=NONTRIVIAL+"";
    }

    public class Gymkhana{
        public static final String NAME="IIT Gymkhana Ground";
        public static final String LAT="25.26026";
        public static final String LONG="82.989092";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        public static final String TRIVIAL=NONTRIVIAL+"";
    }

    public class ChemDept{
        public static final String NAME="Chemical Dept";
        public static final String LAT="25.25961";
        public static final String LONG="82.993577";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        public static final String TRIVIAL=NONTRIVIAL+"";
    }

    public class ABLT{
        public static final String NAME="ABLT";
        public static final String LAT="25.262807";
        public static final String LONG="82.988566";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        public static final String TRIVIAL=NONTRIVIAL+"";
    }

    public class ElectDept{
        public static final String NAME="Electrical Dept";
        public static final String LAT="25.261643";
        public static final String LONG="82.992201";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        public static final String TRIVIAL=NONTRIVIAL+"";
    }

    public class SBGround{
        public static final String NAME="Swatantra Bhavan Ground";
        public static final String LAT="25.261124";
        public static final String LONG="82.994542";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        /**
         * The name is qualified because inside this class the simple name TRIVIAL would mean the
         * field being declared, which cannot read itself in its own initializer. The result is
         * "1".
         */
        public static final String TRIVIAL=MapConstants.TRIVIAL+"";
    }

    public class Rampur{
        public static final String NAME="Rampur Lawn";
        public static final String LAT="25.262094";
        public static final String LONG="82.992547";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        public static final String TRIVIAL=NONTRIVIAL+"";
    }

    public class ChemGrounds{
        public static final String NAME="Chemical Dept. Grounds";
        public static final String LAT="25.260183";
        /**
         * LONG equals ChemDept's, and LAT is 0.000573 degrees greater.
         */
        public static final String LONG="82.993577";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        /**
         * Also flagged "1"; this and SBGround are the only locations with that flag.
         */
        public static final String TRIVIAL=MapConstants.TRIVIAL+"";
    }

    public class NewMech{
        public static final String NAME="New Mechanical Building";
        public static final String LAT="25.260299";
        public static final String LONG="82.990932";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        public static final String TRIVIAL=NONTRIVIAL+"";
    }

    public class NCCOffice{
        public static final String NAME="NCC";
        public static final String LAT="25.261619";
        public static final String LONG="82.990497";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        public static final String TRIVIAL=NONTRIVIAL+"";
    }

    public class RajputanaGrnd{
        public static final String NAME="Rajputana Grounds";
        public static final String LAT="25.262589";
        public static final String LONG="82.986973";
        public static final String SNIPPET=null;
        public static final String ZOOM=null;
        public static final String TRIVIAL=NONTRIVIAL+"";
    }
}
