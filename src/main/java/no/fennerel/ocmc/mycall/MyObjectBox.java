/*
 * Defines the ObjectBox data model for seven entities and hands out a BoxStoreBuilder that knows
 * them. getModel runs one build method per entity; each declares the entity's name, its id and uid
 * pair, and every property's name, numeric type code, id and uid pair and flags. It then
 * serializes the whole model to bytes. builder passes those bytes to BoxStoreBuilder and registers
 * the matching generated EntityInfo instance for each of the same seven entities. The ids, uids
 * and type codes here must agree with the generated entity classes, such as LocalPromoCode_ and
 * the cursor it creates.
 */
package no.fennerel.ocmc.mycall;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

import no.fennerel.ocmc.mycall.models.ProductComponent_;
import no.fennerel.ocmc.mycall.models.SimInfo_;
import no.fennerel.ocmc.mycall.models.TopUpProductV2_;
import no.fennerel.ocmc.mycall.models.TopUpProduct_;
import no.fennerel.ocmc.mycall.models.Usage_;
import no.fennerel.ocmc.mycall.models.UserInfo_;

public class MyObjectBox {
    /**
     * Returns the builder without opening a store; the caller configures it further and builds it.
     * Each entity named in getModel has its EntityInfo registered here, in the same order. A new
     * entity needs both a build method in getModel and an entity call here.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(TopUpProduct_.__INSTANCE);
        builder.entity(TopUpProductV2_.__INSTANCE);
        builder.entity(SimInfo_.__INSTANCE);
        builder.entity(UserInfo_.__INSTANCE);
        builder.entity(ProductComponent_.__INSTANCE);
        builder.entity(Usage_.__INSTANCE);
        builder.entity(LocalPromoCode_.__INSTANCE);
        return builder;
    }

    /**
     * Builds the binary model that the BoxStoreBuilder constructor reads. The three last* calls
     * record the highest ids in use, and the build methods must run before build, because build
     * serializes whatever has been added so far.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Matches the highest entity id declared below: LocalPromoCode uses id 29 with this same
        // uid.
        modelBuilder.lastEntityId(29, 7475255159365604583L);
        // Matches the only index declared in this model, on the product relation property of
        // ProductComponent, which has index id 4 and the same uid.
        modelBuilder.lastIndexId(4, 4115338063511867675L);
        modelBuilder.lastRelationId(4, 6617774170209426127L);
        buildEntityTopUpProduct(modelBuilder);
        buildEntityTopUpProductV2(modelBuilder);
        buildEntitySimInfo(modelBuilder);
        buildEntityUserInfo(modelBuilder);
        buildEntityProductComponent(modelBuilder);
        buildEntityUsage(modelBuilder);
        buildEntityLocalPromoCode(modelBuilder);
        // Serializes everything added above into the byte array that builder passes to
        // BoxStoreBuilder.
        return modelBuilder.build();
    }

    /**
     * The id property has id 22, not 1, and lastPropertyId repeats that id and uid, because 22 is
     * the highest property id in this entity. The other properties use ids 1 to 21.
     */
    private static void buildEntityTopUpProduct(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TopUpProduct");
        entityBuilder.id(5, 9104187537182210169L).lastPropertyId(22, 908278753689170585L);
        entityBuilder.flags(1);
        // Flag 1 on a property named id appears on the id property of every entity in this model.
        entityBuilder.property("id", 6).id(22, 908278753689170585L)
                .flags(1);
        entityBuilder.property("productId", 9).id(1, 1803691136372878817L);
        entityBuilder.property("name", 9).id(2, 7191531729264460693L);
        entityBuilder.property("descriptionInternal", 9).id(3, 9057135521444868965L);
        // The numeric properties of this entity carry flag 4, while the string properties set no
        // flags.
        entityBuilder.property("amountPrice", 8).id(4, 3830179180839819117L)
                .flags(4);
        entityBuilder.property("amountBonus", 8).id(5, 3688638671906745274L)
                .flags(4);
        entityBuilder.property("amountOptionId", 5).id(6, 7303844860143718384L)
                .flags(4);
        entityBuilder.property("amountDescription", 9).id(7, 2083572171853540867L);
        entityBuilder.property("isVisible", 5).id(8, 3386465805757236358L)
                .flags(4);
        entityBuilder.property("topUpCategory", 9).id(9, 7924512030347295151L);
        entityBuilder.property("topUpOrder", 5).id(10, 8495904924012452059L)
                .flags(4);
        entityBuilder.property("isCashProduct", 5).id(11, 6713823164418231337L)
                .flags(4);
        entityBuilder.property("disallowAltPayment", 5).id(12, 6655034387462274250L)
                .flags(4);
        entityBuilder.property("productGroupId", 9).id(13, 8985849953594299148L);
        entityBuilder.property("productGroup", 9).id(14, 2297607190205296699L);
        entityBuilder.property("description", 9).id(15, 977977231376072531L);
        entityBuilder.property("price", 8).id(16, 7249728285394777827L)
                .flags(4);
        entityBuilder.property("priceAsInt", 5).id(17, 6264238465021677683L)
                .flags(4);
        entityBuilder.property("bonus", 8).id(18, 5721490807396125586L)
                .flags(4);
        entityBuilder.property("productOptionId", 5).id(19, 783364159468129501L)
                .flags(4);
        entityBuilder.property("productAmountDesc", 9).id(20, 7407629761555587627L);
        entityBuilder.property("productSpec", 9).id(21, 5931200785000709445L);
        entityBuilder.entityDone();
    }

    /**
     * Repeats the property names and ids 1 to 22 of TopUpProduct with different uids, so the two
     * remain separate entities. It adds properties up to id 37, and lastPropertyId points at
     * includedCountriesCsv, which holds that highest id.
     */
    private static void buildEntityTopUpProductV2(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TopUpProductV2");
        entityBuilder.id(16, 5365663980353526882L).lastPropertyId(37, 5086733496971035970L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(22, 5910768370210808947L)
                .flags(1);
        entityBuilder.property("productId", 9).id(1, 1904441388177922836L);
        entityBuilder.property("name", 9).id(2, 8618670563478480470L);
        entityBuilder.property("descriptionInternal", 9).id(3, 1728240313167354249L);
        entityBuilder.property("amountPrice", 8).id(4, 3348223123900954931L)
                .flags(4);
        entityBuilder.property("amountBonus", 8).id(5, 1498628466594022282L)
                .flags(4);
        entityBuilder.property("amountOptionId", 5).id(6, 7917897886718929014L)
                .flags(4);
        entityBuilder.property("amountDescription", 9).id(7, 7155754384153839076L);
        entityBuilder.property("isVisible", 5).id(8, 7565625966377027247L)
                .flags(4);
        entityBuilder.property("topUpCategory", 9).id(9, 3664015106495979447L);
        entityBuilder.property("topUpOrder", 5).id(10, 4009389604245389717L)
                .flags(4);
        entityBuilder.property("isCashProduct", 5).id(11, 8933242350846669024L)
                .flags(4);
        entityBuilder.property("disallowAltPayment", 5).id(12, 4126586062599561577L)
                .flags(4);
        entityBuilder.property("productGroupId", 9).id(13, 448414299817734994L);
        entityBuilder.property("productGroup", 9).id(14, 5011046113728609052L);
        entityBuilder.property("description", 9).id(15, 4818168831364561663L);
        entityBuilder.property("price", 8).id(16, 2232023495770611384L)
                .flags(4);
        entityBuilder.property("priceAsInt", 5).id(17, 7446596203097210300L)
                .flags(4);
        entityBuilder.property("bonus", 8).id(18, 174373878033384962L)
                .flags(4);
        entityBuilder.property("productOptionId", 5).id(19, 1091156265719429771L)
                .flags(4);
        entityBuilder.property("productAmountDesc", 9).id(20, 2100585829502859258L);
        entityBuilder.property("productSpec", 9).id(21, 7090279671002752113L);
        // Ids 23 to 26 and 35 to 37 are the additions to this entity; no property here uses ids 27
        // to 34.
        entityBuilder.property("userPrice", 8).id(23, 993336605149617792L)
                .flags(4);
        entityBuilder.property("currentPrice", 8).id(24, 665096359905479212L)
                .flags(4);
        // optionId and popularity take flag 2, while the other numeric properties here take 4.
        entityBuilder.property("optionId", 8).id(35, 1699255900099372440L)
                .flags(2);
        entityBuilder.property("productPictureUrl", 9).id(25, 4838720449828996607L);
        entityBuilder.property("countryCode", 9).id(26, 6736345362023426033L);
        entityBuilder.property("popularity", 5).id(36, 7251342570779756777L)
                .flags(2);
        entityBuilder.property("includedCountriesCsv", 9).id(37, 5086733496971035970L);
        entityBuilder.entityDone();
    }

    /**
     * SimInfo and LocalPromoCode are the only entities here that set no entity flags. The id
     * property uses id 1, and puk holds the highest id, 4.
     */
    private static void buildEntitySimInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("SimInfo");
        entityBuilder.id(6, 809885904312519582L).lastPropertyId(4, 3866471787191225333L);
        entityBuilder.property("id", 6).id(1, 4950549008950363371L)
                .flags(1);
        entityBuilder.property("sim", 9).id(2, 3272870122212925914L);
        entityBuilder.property("pin", 9).id(3, 602725902603672010L);
        entityBuilder.property("puk", 9).id(4, 3866471787191225333L);
        entityBuilder.entityDone();
    }

    /**
     * The id property has id 12, the highest, so lastPropertyId repeats its id and uid. birthday
     * is stored with string code 9, while timestamp shares code 6 with the id properties.
     */
    private static void buildEntityUserInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("UserInfo");
        entityBuilder.id(28, 3869842784892352551L).lastPropertyId(12, 1425693543157036922L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(12, 1425693543157036922L)
                .flags(1);
        entityBuilder.property("subscriberId", 9).id(1, 3723078068512063359L);
        entityBuilder.property("firstName", 9).id(2, 8739544081903121130L);
        entityBuilder.property("lastName", 9).id(3, 2135820549117531681L);
        entityBuilder.property("email", 9).id(4, 8121502923579555994L);
        entityBuilder.property("cellPhone", 9).id(5, 3196204515748942030L);
        entityBuilder.property("address", 9).id(6, 6592491338845225205L);
        entityBuilder.property("city", 9).id(7, 4262973134740813312L);
        entityBuilder.property("zipCode", 9).id(8, 7002390750259578023L);
        entityBuilder.property("paymentMethod", 9).id(9, 2647345542073748174L);
        entityBuilder.property("birthday", 9).id(10, 9182426450034128412L);
        entityBuilder.property("timestamp", 6).id(11, 2799137133355902303L)
                .flags(4);
        entityBuilder.entityDone();
    }

    /**
     * The id property has id 6, and the relation property below holds the highest id, 7, which
     * lastPropertyId repeats.
     */
    private static void buildEntityProductComponent(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ProductComponent");
        entityBuilder.id(22, 9205318026809018172L).lastPropertyId(7, 2945510010947232982L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(6, 6913410018062433896L)
                .flags(1);
        entityBuilder.property("dbTopupProductId", 6).id(1, 1478244164031377096L)
                .flags(4);
        entityBuilder.property("counterType", 9).id(2, 7336803652634722632L);
        entityBuilder.property("amount", 5).id(3, 3686997461864034875L)
                .flags(4);
        entityBuilder.property("unit", 9).id(4, 4678500899134018322L);
        entityBuilder.property("unlimited", 9).id(5, 577307580620474379L);
        // This overload also names the target entity TopUpProductV2 and the relation name product,
        // and stores the link in productId. Its indexId must match the lastIndexId set in
        // getModel.
        entityBuilder.property("productId", "TopUpProductV2", "product", 11).id(7,
                2945510010947232982L)
                .flags(1548)
                .indexId(4, 4115338063511867675L);
        entityBuilder.entityDone();
    }

    /**
     * The id property has id 17, the highest, and lastPropertyId repeats it. The counter and
     * product fields use ids 1 to 16.
     */
    private static void buildEntityUsage(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Usage");
        entityBuilder.id(27, 1691862048786327041L).lastPropertyId(17, 882446783740733979L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(17, 882446783740733979L)
                .flags(1);
        entityBuilder.property("counterType", 9).id(1, 2345342590559673638L);
        entityBuilder.property("counterCategory", 9).id(2, 6254460470469150577L);
        entityBuilder.property("counterName", 9).id(3, 531105950476659567L);
        entityBuilder.property("counterUnit", 9).id(4, 8056818745239314427L);
        entityBuilder.property("amountTotal", 8).id(5, 1366484770129011797L)
                .flags(4);
        entityBuilder.property("amountUsed", 8).id(6, 2737861630103651623L)
                .flags(4);
        entityBuilder.property("amountRemaining", 8).id(7, 7231066413331306972L)
                .flags(4);
        // Unlike the three amount properties before it, which take flag 4, this one takes flag 2.
        entityBuilder.property("amountRolloverOptional", 8).id(8, 4609807027755107786L)
                .flags(2);
        entityBuilder.property("productAddedDateTime", 9).id(9, 3833799039010356871L);
        entityBuilder.property("expires", 9).id(10, 2334464119246973331L);
        entityBuilder.property("unlimited", 5).id(11, 6410907066751229553L)
                .flags(4);
        entityBuilder.property("productId", 9).id(12, 473837596201870377L);
        entityBuilder.property("productOptionId", 9).id(13, 4219809071410589906L);
        entityBuilder.property("productCountryCode", 9).id(14, 2468469040424654568L);
        entityBuilder.property("includedCountriesCsv", 9).id(15, 7956670691107337509L);
        entityBuilder.property("description", 9).id(16, 7970339367411945592L);
        entityBuilder.entityDone();
    }

    /**
     * Must agree with LocalPromoCode_: entity id 29 and property ids 1 to 5, in the same order as
     * its __ALL_PROPERTIES. lastPropertyId points at msisdn, which holds id 5.
     */
    private static void buildEntityLocalPromoCode(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LocalPromoCode");
        entityBuilder.id(29, 7475255159365604583L).lastPropertyId(5, 4996254261828959946L);
        entityBuilder.property("id", 6).id(1, 1619738800655862464L)
                .flags(1);
        entityBuilder.property("promoCode", 9).id(2, 263768197130787131L);
        // Its type code 10 differs from the string code 9 used for the other three fields.
        // LocalPromoCode_ declares this property as Date, and the cursor writes it as epoch
        // milliseconds.
        entityBuilder.property("expiryDate", 10).id(3, 4329162034019849865L);
        entityBuilder.property("offerId", 9).id(4, 4126721542965724206L);
        entityBuilder.property("msisdn", 9).id(5, 4996254261828959946L);
        entityBuilder.entityDone();
    }
}
