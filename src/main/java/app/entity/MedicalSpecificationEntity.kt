/*
 * Defines the Room table TBL_DM_MEDICAL_SPECIFICATION. It holds medical attributes of a Product2
 * row, such as storage, control, category and usage text, plus optional links to a Supplier2 row
 * and a PhysicalShapeLookupEntity row. The unique SRV_PK allows each server record at most once.
 */
package app.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import app.db.entity.Product2

/**
 * Only the product key cascades, so deleting a product removes its specifications. Suppliers and
 * physical shapes still referenced here cannot be deleted, since their keys use the default
 * NO_ACTION. The FK_PRODUCT plus FK_SUPPLIER index is not unique, so a product may have several
 * specifications per supplier.
 */
@Entity(
    tableName = "TBL_DM_MEDICAL_SPECIFICATION",
    foreignKeys = [
        ForeignKey(
            entity = Product2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PRODUCT"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = Supplier2::class,
            parentColumns = ["_id"],
            childColumns = ["FK_SUPPLIER"],
        ),
        ForeignKey(
            entity = PhysicalShapeLookupEntity::class,
            parentColumns = ["_id"],
            childColumns = ["FK_PHYSICAL_SHAPE"],
        ),
    ],
    indices = [
        Index(
            value = ["SRV_PK"],
            unique = true
        ),
        Index("FK_PRODUCT"),
        Index(value = ["FK_PRODUCT", "FK_SUPPLIER"]),
        Index("FK_SUPPLIER"),
        Index("FK_PHYSICAL_SHAPE"),
    ]
)
class MedicalSpecificationEntity(

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    val id: Long,

    @ColumnInfo(name = "FK_PRODUCT")
    val productId: Long,

    @ColumnInfo(name = "SRV_PK")
    val srvPk: Long,

    val name: String? = null,

    val code: String? = null,

    val order: Int? = null,

    val unit: String? = null,

    @ColumnInfo(name = "FK_SUPPLIER")
    val supplierId: Long?,

    @ColumnInfo(name = "FK_PHYSICAL_SHAPE")
    val physicalShapeId: Long?,

    @ColumnInfo(name = "IS_FROZEN")
    val isFrozen: Boolean = false,

    @ColumnInfo(name = "IS_STERILE")
    val isSterile: Boolean = false,

    @ColumnInfo(name = "IS_IMPORTED")
    val isImported: Boolean = false,

    @ColumnInfo(name = "IS_REQUIRED")
    val isRequired: Boolean = false,

    val remark: String? = null,

    val label: String? = null,

    val note: String? = null,

    @ColumnInfo(name = "CAUTIONS")
    val cautions: String? = null,

    @ColumnInfo(name = "GENERIC_CODE")
    val genericCode: String? = null,

    @ColumnInfo(name = "GENERIC_NAME")
    val genericName: String? = null,

    @ColumnInfo(name = "IS_CHEMOTHERAPHY")
    val isChemotheraphy: Boolean? = null,

    @ColumnInfo(name = "IS_OPIOID")
    val isOpioid: Boolean? = null,

    @ColumnInfo(name = "IS_STORED_IN_FRIDGE")
    val isStoredInFridge: Boolean? = null,

    @ColumnInfo(name = "IS_UNDER_CONTROL")
    val isUnderControl: Boolean? = null,

    @ColumnInfo(name = "MEDICAL_CATEGORY")
    val medicalCategory: Int? = null,

    @ColumnInfo(name = "MEDICAL_CATEGORY_NAME")
    val medicalCategoryName: String? = null,

    @ColumnInfo(name = "USE_CASES")
    val useCases: String? = null,

    @ColumnInfo(name = "USE_INSTRUCTION")
    val useInstruction: String? = null,

    )
